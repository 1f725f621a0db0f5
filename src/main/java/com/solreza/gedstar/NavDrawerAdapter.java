/*
 * Fills each row of a navigation drawer list from NavDrawerItem entries, showing either a section
 * header or a menu item with an optional icon. getView inflates the row layout only when no view
 * is offered for recycling. It caches the child views in an ItemHolder stored as the view's tag,
 * then sets visibility and text from the row's entry, where an item ID of 0 selects the header
 * form.
 */
package com.solreza.gedstar;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class NavDrawerAdapter extends ArrayAdapter<NavDrawerItem> {
    private Context  mCtx;
    private List<NavDrawerItem>  mItemList;
    private int      mLayoutID;

    public NavDrawerAdapter( Context ctx, int layoutResID, List<NavDrawerItem> entries ) {
        super( ctx, layoutResID, entries );
        mCtx      = ctx;
        mItemList = entries;
        mLayoutID = layoutResID;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View holder = convertView;
        ItemHolder  itemHolder = null;

        // no reusable view? create new one and set the fields
        if ( holder == null ) {
            // The context must be an Activity because its layout inflater is used, and any other
            // Context makes this cast throw; passing parent with false applies the parent's layout
            // params without attaching the row.
            holder = ((Activity)mCtx).getLayoutInflater().inflate(mLayoutID, parent, false);
            // create new holder instance
            itemHolder = new ItemHolder();
            // initialize holder fields
            itemHolder.mSection     = (LinearLayout) holder.findViewById(R.id.nav_section_header);
            itemHolder.mItem        = (LinearLayout) holder.findViewById(R.id.nav_menu_item);
            itemHolder.mSectionText = (TextView) holder.findViewById(R.id.nav_section_text);
            itemHolder.mItemText    = (TextView) holder.findViewById(R.id.nav_menu_text);
            itemHolder.mIcon        = (ImageView) holder.findViewById(R.id.nav_menu_icon);
            // mark it permanently
            holder.setTag(itemHolder);
        }else {
            // reuse holder
            itemHolder = (ItemHolder) holder.getTag();
        }

        // get data item for the current row; item id 0 marks a section header
        NavDrawerItem item = mItemList.get(position);
        // Both branches set visibility on both halves because a recycled view may have shown the
        // other kind of row before, so a header view reused for a menu item would otherwise keep
        // its header showing.
        if ( item.getItemID() == 0 ) {
            itemHolder.mSection.setVisibility(View.VISIBLE);
            itemHolder.mItem.setVisibility(View.GONE);
            itemHolder.mSectionText.setText( item.getText() );
        }else {
            itemHolder.mSection.setVisibility(View.GONE);
            itemHolder.mItem.setVisibility(View.VISIBLE);
            itemHolder.mItemText.setText( item.getText() );
            int imgID = item.getImgResID();
            // A resource ID of 0 means no icon, so the image view is hidden rather than left
            // showing a bitmap from an earlier row.
            if ( imgID == 0 ) {
                itemHolder.mIcon.setVisibility(View.GONE);
            }else {
                itemHolder.mIcon.setVisibility(View.VISIBLE);
                itemHolder.mIcon.setImageBitmap( BitmapFactory.decodeResource( mCtx.getResources(), imgID ));
            }
        }

        return holder;
    }

    // view holder pattern
    private static class ItemHolder {
        public LinearLayout  mSection;
        public LinearLayout  mItem;
        public TextView  mSectionText;
        public TextView  mItemText;
        public ImageView mIcon;
    }
}
