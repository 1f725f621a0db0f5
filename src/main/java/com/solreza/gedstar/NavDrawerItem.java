/*
 * Holds the ID, text and icon resource ID of one navigation drawer entry; an ID of 0 makes
 * NavDrawerAdapter draw it as a section header, and an icon ID of 0 draws no icon.
 */
package com.solreza.gedstar;

public class NavDrawerItem {
    private int     mImgResID;
    private String  mText;
    private int     mItemID;

    public NavDrawerItem() {
        mImgResID = 0;
        mText     = null;
        mItemID   = 0;
    }

    public NavDrawerItem( int item, String text, int imgResId ) {
        this();
        mItemID   = item;
        mText     = text;
        mImgResID = imgResId;
    }

    /**
     * Leaves the ID at 0, so this form always builds a section header.
     */
    public NavDrawerItem( String text ) {
        this();
        mText   = text;
    }

    public int getItemID() {
        return mItemID;
    }

    public void setText( String text ) {
        mText = text;
    }
    
    public String getText() {
        return mText;
    }
    
    public void setImgResID( int resID ) {
        mImgResID = resID;
    }
    
    public int getImgResID() {
        return mImgResID;
    }
}
