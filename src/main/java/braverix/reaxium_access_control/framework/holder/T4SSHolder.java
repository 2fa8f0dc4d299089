/*
 * Base RecyclerView holder that binds its ButterKnife-annotated views to the item view in the
 * constructor; subclasses only fill those views from an item through setViewValues, using the
 * given selection listener and context.
 */
package braverix.reaxium_access_control.framework.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import braverix.reaxium_access_control.framework.listeners.OnItemInHolderSelected;

public abstract class T4SSHolder<WORKING_OBJECT> extends RecyclerView.ViewHolder
{

	public T4SSHolder(View itemView)
	{
		super(itemView);
		ButterKnife.bind(this, itemView);
	}

	public abstract void setViewValues(final WORKING_OBJECT item, OnItemInHolderSelected onItemSelected, Context context);
}
