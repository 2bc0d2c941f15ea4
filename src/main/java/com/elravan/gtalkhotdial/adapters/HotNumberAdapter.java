/*
 * Feeds a RecyclerView of hot numbers from ResponseData records. Unflagged records become number
 * rows built from the HotNumber under the "data" attribute key, and flagged records become headers
 * or a loading footer depending on ready and visible. getItemViewType chooses the layout, and
 * createHolder inflates it and records the context that bindItem needs for colours. bindItem fills
 * the row and routes taps, long presses and right-icon taps to a HotNumberListener. An attached
 * footer whose spinner shows calls onFooterVisible.
 */
package com.elravan.gtalkhotdial.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtetro.commonlib.ResponseData;
import com.elravan.gtalkhotdial.R;
import com.elravan.gtalkhotdial.models.HotNumber;

import java.util.ArrayList;

public class HotNumberAdapter extends RecyclerView.Adapter {
	public static int TYPE_DEFAULT = 0;
	public static int TYPE_NUMBER = 1;
	public static int TYPE_HEAD = 2;
	public static int TYPE_DIVIDER = 3;
	public static int TYPE_FOOTER = 4;
	/**
	 * The caller's list, held by reference; shownCount is its size at construction and sets the
	 * footer's mode.
	 */
	public ArrayList<ResponseData> items;
	public Context context;
	public HotNumberListener listener;
	public  int shownCount=0;

	public HotNumberAdapter(ArrayList<ResponseData> data) {

		this.items = data;
		shownCount=items.size();
	}
	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Only flagged records can be a footer (visible) or a header (ready), with visible taking
		// precedence; unflagged ones are always number rows.
		ResponseData responseData=items.get(position);
		if(responseData.flagged)
		{    if(responseData.visible){return TYPE_FOOTER;}
		if(responseData.ready){return TYPE_HEAD;}return TYPE_NUMBER;} else

		return TYPE_NUMBER;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		HotNumberAdapter.HotNumberViewHolder holder = (HotNumberAdapter.HotNumberViewHolder) viewHolder;
		bindItem(holder, position);
	}
	public  void setListener(HotNumberListener listener)
	{
		this.listener=listener;
	}

	/**
	 * Runs on each attach through onViewAttachedToWindow. It fires onFooterVisible only for a
	 * footer whose spinner bindItem left visible, and only when a listener is set.
	 */
	public void recycleHolder(HotNumberAdapter.HotNumberViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		if(holder.getItemViewType()==TYPE_FOOTER&&holder.progressBar.getVisibility()==View.VISIBLE&&listener!=null)
		{
			listener.onFooterVisible();
		}

	}

	public void bindItem(HotNumberAdapter.HotNumberViewHolder holder, final int position)
	{final ResponseData responseData= items.get(position);
		// visible is tested first, so flagged records that are not visible, the headers, get no
		// data bound.
		if(!responseData.visible) {
			if (!responseData.flagged) {


				// A missing "data" entry leaves the row as previously bound; a value of another
				// type throws ClassCastException.
				final HotNumber item = (HotNumber) responseData.attributes.get("data");
				if (item != null)
				{holder.nameText.setText(item.getName());
					// The colour getters return resource ids resolved through the context set in
					// createHolder, which RecyclerView runs before any bind of that holder.
					holder.nameText.setTextColor(ContextCompat.getColor(context,item.getNameColor()));
					holder.numberText.setVisibility(TextUtils.isEmpty(item.getDestinationNumber()) ? View.GONE : View.VISIBLE);
					holder.numberText.setText(item.getDestinationNumber());
					holder.numberText.setTextColor(ContextCompat.getColor(context,item.getNumberColor()));
					holder.serialText.setText(item.getKey());
					holder.serialText.setTextColor(ContextCompat.getColor(context,item.getKeyColor()));
					// Reset here because only the phone icon case rotates; without it a recycled
					// holder would keep a 270 degree turn.
					holder.rightIcon.setRotation(0f);

					int rightIconRes;
					// Precedence: no destination gives add, then editable gives edit, then
					// deletable gives delete, else a phone icon turned 270 degrees. Example: a set
					// number that is not editable but is deletable shows the delete icon.
					if(TextUtils.isEmpty(item.getDestinationNumber())){
						rightIconRes = R.drawable.add_large;
					}else {
						if(item.isEditable()){
							rightIconRes = R.drawable.ic_edit;
						}else {
							if(item.isDeletable()){
								rightIconRes = R.drawable.ic_delete;
							}else {
								holder.rightIcon.setRotation(270f);
								rightIconRes = R.drawable.phone;
							}
						}
					}

					holder.rightIcon.setImageResource(rightIconRes);
					holder.privateIcon.setVisibility(item.isPrivate() ? View.VISIBLE : View.GONE);
					// The handlers capture the item and bind-time position and call the listener
					// directly, so one must be set before any tap.
					holder.rightIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onRightIconClicked(item, position);
						}
					});
					holder.rowRoot.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							listener.onItemClicked(item, position);
						}
					});
					holder.rowRoot.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							listener.onItemLongClicked(item, position);
							// Returning true consumes the long press, so the row's click handler
							// does not also fire.
							return true;
						}
					});
				}
			}






		}else {
			// Example: created with 10 records, after 3 more are added to the shared list the size
			// 13 exceeds shownCount 10, so the footer reads "12 Item Showed" with no spinner;
			// otherwise the spinner shows.
			if(shownCount< items.size()) {
				holder.footerText.setText(items.size()-1 + " Item Showed");
				holder.progressBar.setVisibility(View.GONE);
				holder.footerText.setVisibility(View.VISIBLE);
			}
			else{
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.footerText.setVisibility(View.GONE);
			}
		}


	}
	public  int getLayoutId(int v)
	{
		int layoutId = R.layout.hot_number_item_layout;
		// TYPE_DIVIDER and unknown codes fall back to the number row layout.
		if (v == TYPE_DEFAULT||v == TYPE_NUMBER)
			layoutId = R.layout.hot_number_item_layout;
		else if (v == TYPE_FOOTER)
			layoutId = R.layout.listfooter;

		else if(v == TYPE_HEAD)
			layoutId = R.layout.item_head;
		return layoutId;
	}
	public HotNumberAdapter.HotNumberViewHolder createHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);

		context = parent.getContext();
		return new HotNumberAdapter.HotNumberViewHolder(v);
	}
	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		recycleHolder((HotNumberAdapter.HotNumberViewHolder) holder);
	}

	/**
	 * Fields for all row kinds. Ids missing from the inflated layout leave nulls, and the catch
	 * blocks only absorb a cast to the wrong view type.
	 */
	public class HotNumberViewHolder extends RecyclerView.ViewHolder {

		ImageView rightIcon;
		ImageView privateIcon;

		TextView nameText;
		TextView numberText;
		TextView serialText;

		public	LinearLayout rowRoot;
        public ProgressBar progressBar;
        public TextView footerText;

		public HotNumberViewHolder(View itemView) {
			super(itemView);

			try{
				rowRoot= (LinearLayout) itemView.findViewById(R.id.linRowRoot);
				rightIcon = (ImageView) itemView.findViewById(R.id.ivRight);
				privateIcon = (ImageView) itemView.findViewById(R.id.ivIsPrivate);
				nameText = (TextView) itemView.findViewById(R.id.tvName);
				serialText = (TextView) itemView.findViewById(R.id.tvSerial);
				numberText = (TextView) itemView.findViewById(R.id.tvNubmer);
			}catch (Exception e)
			{

			}
            try{
                progressBar = (ProgressBar) itemView.findViewById(R.id.listProgress);
                footerText = (TextView) itemView.findViewById(R.id.listFooter);
            }catch (Exception e)
            {}

		}
	}
    public interface  HotNumberListener
    {
         void onFooterVisible();
        void onItemClicked(HotNumber item, int position);
        void onItemLongClicked(HotNumber item, int position);
        void onRightIconClicked(HotNumber item, int position);
    }
}
