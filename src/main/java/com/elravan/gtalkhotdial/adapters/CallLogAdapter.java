/*
 * Feeds a RecyclerView from a list of ResponseData records, where boolean flags on each record
 * pick one of three row kinds: a call-history row built from a CallLogEntry in the record's
 * attributes, a section header showing the record's title, or a loading footer. getItemViewType
 * picks the layout, createHolder inflates it and looks up every view id it might need, and
 * bindItem fills the row. When a footer with its progress bar showing is attached to the window,
 * the listener's onFooterVisible is called; row and extension taps go to the same listener.
 */
package com.elravan.gtalkhotdial.adapters;

import android.content.Context;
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
import com.valtetro.voip.CallLogEntry;
import com.valtetro.voip.CallType;
import com.elravan.gtalkhotdial.R;

import java.util.ArrayList;

public class CallLogAdapter extends RecyclerView.Adapter {
	/**
	 * View type codes returned by getItemViewType and mapped to layouts by getLayoutId.
	 */
	public static int TYPE_CALL_HISTORY = 0;
	public static int TYPE_CALL = 1;
	public static int TYPE_HEAD = 2;
	public static int TYPE_DIVIDER = 3;
	public static int TYPE_FOOTER = 4;
	/**
	 * The caller's list itself is kept, not a copy, so changes the caller makes to it appear here
	 * once the adapter is notified.
	 */
	public ArrayList<ResponseData> items;
	public Context context;
	public CallLogListener listener;
	/**
	 * Item count at construction; bindItem compares it with the current size to choose between the
	 * spinner and the count text in the footer.
	 */
	public  int shownCount=0;

	public CallLogAdapter(ArrayList<ResponseData> data) {

		this.items = data;
		shownCount=items.size();
	}
	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Checks run in the order flagged, visible, ready, so a record with several flags set
		// takes the first match, and one with none is TYPE_CALL. bindItem tests visible before
		// flagged, so the two orders differ for a record with both set.
		ResponseData responseData=items.get(position);
		if(responseData.flagged)
		{return TYPE_CALL_HISTORY;} else if(responseData.visible){return TYPE_FOOTER;}
		else if(responseData.ready){return TYPE_HEAD;}


		else return TYPE_CALL;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		CallLogAdapter.CallLogViewHolder holder = (CallLogAdapter.CallLogViewHolder) viewHolder;
		bindItem(holder, position);
	}
	public  void setListener(CallLogListener listener)
	{
		this.listener=listener;
	}

	public void recycleHolder(CallLogAdapter.CallLogViewHolder holder) {
		// Called from onViewAttachedToWindow, so it runs each time a row comes on screen. The
		// footer check needs the progress bar visible, which bindItem sets only while shownCount
		// is at least the list size.
		super.onViewAttachedToWindow(holder);
		if(holder.getItemViewType()==TYPE_FOOTER&&holder.progressBar.getVisibility()==View.VISIBLE&&listener!=null)
		{
			listener.onFooterVisible();
		}

	}

	public void bindItem(CallLogAdapter.CallLogViewHolder holder,final int position)
	{final ResponseData responseData= items.get(position);
		// Footer records (visible) take the else branch; other records fill either a call row or a
		// header.
		if(!responseData.visible) {
			if (responseData.flagged) {


				// The last entry of the attributes is shown
				CallLogEntry data = null;
				// Iterates every value and keeps only the last in the map's iteration order. Each
				// value is cast, so a value that is not a CallLogEntry throws ClassCastException.
				// An empty map leaves data null.
				for (Object item : responseData.attributes.values()) {
					data = (CallLogEntry) item;
				}
				CallType callType = null;
				// With no entry, these defaults appear as the literal text "null".
				String name = "null";
				String number = "null";
				String date = "null";
				String duration = "null";
				if (data != null) {


					name = data.getName();
					number = data.getNumber();

					date = data.getCallTimeFormatted();
					callType = data.getType();
					duration = data.getDuration();

				}
				// With an empty name the text view is cleared, so a recycled row shows no earlier name.
				if (!TextUtils.isEmpty(name))
					holder.nameText.setText(name);
				else
					holder.nameText.setText("");
				holder.numberText.setText(number);
				holder.dateText.setText(date);
				holder.durationText.setText(duration);
				// A type other than the three handled leaves the icon from whatever row this
				// holder showed before.
				if (callType != null) {
					if (callType.equals(CallType.dialledCall))
						holder.callTypeIcon.setImageResource(android.R.drawable.sym_call_outgoing);
					else if (callType.equals(CallType.receivedCall))
						holder.callTypeIcon.setImageResource(android.R.drawable.sym_call_incoming);
					if (callType.equals(CallType.missedCall))
						holder.callTypeIcon.setImageResource(android.R.drawable.sym_call_missed);
				}

				// position is captured at bind time. The handlers call the listener without a null
				// check, so one must be set before a tap.
				holder.rowRoot.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onItemClicked(responseData, position);
					}
				});
				holder.extensionLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onExtensionClicked(responseData, position);
					}
				});

			}
			else if (responseData.ready) {
				holder.headText.setText(responseData.title);
			}






		}else {
			// Example: built with 20 items, shownCount is 20; after the caller adds 5 to the
			// shared list, size 25 exceeds it, so the footer shows "24 Item Showed" and hides the
			// spinner. Otherwise the spinner shows, which later lets recycleHolder fire
			// onFooterVisible.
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
		int layoutId = R.layout.call_item_layout;
		// TYPE_DIVIDER and any unknown code fall through to the call row layout.
		if (v == TYPE_CALL_HISTORY||v == TYPE_CALL)
			layoutId = R.layout.call_item_layout;
		else if (v == TYPE_FOOTER)
			layoutId = R.layout.listfooter;

		else if(v == TYPE_HEAD)
			layoutId = R.layout.item_head;
		return layoutId;
	}
	public CallLogAdapter.CallLogViewHolder createHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);

		context = parent.getContext();
		return new CallLogAdapter.CallLogViewHolder(v);
	}
	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		recycleHolder((CallLogAdapter.CallLogViewHolder) holder);
	}

	/**
	 * Holds references for every layout kind. findViewById returns null for ids the inflated
	 * layout lacks, so fields of other row kinds stay null. The try blocks only catch a cast
	 * failure when an id names a view of another type.
	 */
	public class CallLogViewHolder extends RecyclerView.ViewHolder {
		TextView nameText;
		TextView numberText;
		TextView dateText;
		TextView durationText;
		ImageView callButton;
		ImageView callTypeIcon;
        TextView headText;

	public	LinearLayout rowRoot;
		public	LinearLayout extensionLayout;
        public ProgressBar progressBar;
        public TextView footerText;

		public CallLogViewHolder(View itemView) {
			super(itemView);

			try{

				rowRoot= (LinearLayout) itemView.findViewById(R.id.linRowRoot);
				extensionLayout= (LinearLayout) itemView.findViewById(R.id.linExtension);
				numberText = (TextView) itemView.findViewById(R.id.tvNumber);
				nameText = (TextView) itemView.findViewById(R.id.tvContactName);
				dateText= (TextView) itemView.findViewById(R.id.tvDateTime);
				durationText = (TextView) itemView.findViewById(R.id.tvDuration);
				callButton=(ImageView)itemView.findViewById(R.id.ivCallBtn);
				callTypeIcon = (ImageView) itemView.findViewById(R.id.ivCallType);
			}catch (Exception e)
			{

			}
            try{
                progressBar = (ProgressBar) itemView.findViewById(R.id.listProgress);
                footerText = (TextView) itemView.findViewById(R.id.listFooter);
            }catch (Exception e)
            {}

            try{

                headText = (TextView) itemView.findViewById(R.id.tvCallHistoryHead);
            }catch (Exception e)
            {}

		}

    }
    /**
     * Callbacks for the footer appearing and for taps on a row or its extension area; each tap
     * passes the record and its bind-time position.
     */
    public interface  CallLogListener
    {
         void onFooterVisible();
        void onItemClicked(ResponseData item, int position);
        void onExtensionClicked(ResponseData item, int position);
    }
}
