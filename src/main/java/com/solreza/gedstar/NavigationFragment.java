/*
 * Holds bundle argument keys and the person IDs for a navigation fragment, and passes a newly
 * chosen person ID to the Activity through the NavFragCallback set on it.
 */
package com.solreza.gedstar;

import android.support.v4.app.Fragment;

public class NavigationFragment extends Fragment {
    // bundle arguments
    public static final String  DB_PATH   = "dbPath";
    public static final String  IND_ID    = "indId";

    // fragment management
    private NavFragCallback mNavListener = null;

    // remember state across orientation changes
    public int  mIndId  = 0;
    public int  mDispId = 0; // person currently displayed

    // callback for Activity
    public interface NavFragCallback{
        public void newNavFragId( int indId );
    }

    public NavigationFragment() {
    }

    public void setInitialId( int indId ) {
        mIndId = indId;
    }

    public void setNavFrameListener( NavFragCallback listener ) {
        mNavListener = listener;
    }

    /**
     * The ID is dropped silently if setNavFrameListener has not been called yet.
     */
    public void setNewId( int indId ) {
        if ( mNavListener != null )
            mNavListener.newNavFragId( indId );
    }
}
