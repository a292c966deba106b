/*
 * Colors device-list rows when the list selection moves, as with keys or a trackball. Rows before
 * and after the selected one get the base background. The selected row gets either a highlight or
 * the same base color, depending on activity.highlightSelection, and text colors are left as they
 * are. onNothingSelected gives every visible row the base background.
 */
package com.lorvivan.exportitcli.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;

public class DeviceItemSelectedListener implements OnItemSelectedListener {

    public final eXportitClient activity;
    public DeviceItemSelectedListener(eXportitClient context ) { this.activity = context;}

    @Override
    public void onItemSelected(final AdapterView<?> listView,
                               final View selectedView,
                               final int position,
                               final long id)
    {

        LinearLayout v = null;

        try
        {
            v =  ( LinearLayout )   selectedView;
        }
        catch ( Exception ex )
        {

        }

        // A selected view that is not a LinearLayout ends the call with no row changed.
        if ( v == null )
        {
            return;
        }
        // Rows from 0 to position - 1 are reset, and every failure while fetching or coloring a
        // row is ignored without logging.
        if ( position>0)
        {
            View row = null;
            for ( int k= 0; k<position; k++ )
            {
                try
                {
                    row = listView.getChildAt ( k - listView.getFirstVisiblePosition () );
                }
                catch ( Exception ex )
                {

                }

                if ( row != null )
                {
                    try
                    {
                        (( LinearLayout) row ).setBackgroundColor ( Color.parseColor ( "#e0e0ff" ) );
                    }
                    catch ( Exception ex )
                    {

                    }
                }
            }
        }

        if ( v != null)
        {

            // With highlightSelection false, the selected row looks the same as the others.
            if ( activity.highlightSelection )
            {
                v.setBackgroundColor ( Color.parseColor ( "#ffe0ffe0" ) );
            }
            else
            {
                v.setBackgroundColor ( Color.parseColor ( "#e0e0ff" ) );
            }
        }


        // Rows above and below are reset by their view-child index, the adapter position less
        // the first visible position, as in the click listener.
        if ( position+1 < activity.deviceCount )
        {

            View row = null;
            final int k = position + 1;
            // For example, position 1 with deviceCount 4 resets rows 2 and 3.
            for ( int k2= k; k2<activity.deviceCount; k2++ )
            {
                try
                {
                    row = listView.getChildAt ( k2 - listView.getFirstVisiblePosition () );
                }
                catch ( Exception ex )
                {

                }

                if ( row != null )
                {
                    try
                    {
                        (( LinearLayout) row ).setBackgroundColor ( Color.parseColor ( "#e0e0ff" ) );
                    }
                    catch ( final Exception ex )
                    {

                    }
                }
            }
        }
    }

    @Override
    public void onNothingSelected ( AdapterView< ? > parent )
    {
        View row = null;
        // The loop runs up to deviceCount but passes k straight to getChildAt, so k counts from
        // the first visible row; indexes past the last child give null and are skipped.
        for (int k= 0; k<activity.deviceCount; k++)
        {
            try
            {
                row = parent.getChildAt ( k );
            }
            catch ( Exception ex )
            {

            }

            if ( row != null )
            {
                try
                {
                    (( LinearLayout) row ).setBackgroundColor ( Color.parseColor ( "#e0e0ff" ) );
                }
                catch ( Exception ex )
                {

                }
            }
        }
    }


}
