package de.almelor.project.android.CompanyInfo.ProductConfigurator;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards item selections to the wrapped listener, except the first callback and any callback
 * that repeats the last position.
 */
public class ProductConfiguratorOnItemSelectedListenerWrapper implements AdapterView.OnItemSelectedListener
{
    private static final int NO_POSITION = -1;

    private int lastPosition = NO_POSITION;
    private AdapterView.OnItemSelectedListener listener;

    /**
     * Creates a new OnItemSelectedListener to act as a wrapper to another one OnItemSelectedListener and can differ between a data change and a UI action like rotating
     *
     * @param aListener The {@link AdapterView.OnItemSelectedListener} which should get the selections if the adapter get new data
     */
    public ProductConfiguratorOnItemSelectedListenerWrapper(AdapterView.OnItemSelectedListener aListener)
    {
        this.listener = aListener;
    }

    /**
     * The first callback only records its position. For example, positions 2, 2, 5 forward only 5.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        //send only the position to the loaded listener, if it is no new data and also no config change
        if (lastPosition!=NO_POSITION && lastPosition!=position)
            listener.onItemSelected(parent,view,position,id);

        lastPosition = position;
    }

    /**
     * Always forwarded, and lastPosition is kept, so a later return to the same position is still
     * swallowed.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        listener.onNothingSelected(parent);
    }
}
