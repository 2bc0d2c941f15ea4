/*
 * Lists a contact's phone numbers in a RecyclerView. Header entries are shown as an avatar plus a
 * name, and other entries as a number row with a type label and an optional callback button. The
 * view type, 1 for a header and 2 otherwise, picks the layout, and bindContact fills the holder
 * and wires taps to a ContactListener. The mode string, fixed at construction, decides whether the
 * callback button appears.
 */
package com.elravan.gtalkhotdial.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetro.commonlib.AudCircularImageView;
import com.elravan.gtalkhotdial.R;
import com.elravan.gtalkhotdial.models.ContactNumber;

import java.util.ArrayList;

public class ContactDetailsAdapter extends RecyclerView.Adapter {
	private final ArrayList<ContactNumber> contacts;
	private final Bitmap avatar;
	private Context context;
	private ContactListener listener;
	/**
	 * Compared with equals in bindContact, so it must not be null; "sms" and "addHotNumber" hide
	 * the callback button.
	 */
	private final String mode;

	public ContactDetailsAdapter(ArrayList<ContactNumber> contacts, Bitmap avatar, String mode) {
		this.contacts = contacts;
		this.avatar = avatar;
		this.mode = mode;
	}

	/**
	 * Header type 1 gets the head layout; 2 or any other code gets the number row layout.
	 */
	private int getLayoutId(int type){
		return type == 1 ? R.layout.contact_details_head : R.layout.item_contact_details;
	}


	@Override
	public int getItemCount() {
		return contacts.size();
	}

	@Override
	public int getItemViewType(int position) {
		return contacts.get(position).isHeader() ? 1 : 2;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		ContactViewHolder holder = (ContactViewHolder) viewHolder;
		bindContact(holder, position);
	}

    public void setListener(ContactListener l) {
    	this.listener = l;
    }


	public void bindContact(ContactViewHolder holder, final int pos) {

		// A null entry leaves the holder as it was bound before.
		ContactNumber c = contacts.get(pos);
        if(c != null){
        	if(! c.isHeader()){

        		// Only rows with a type label get the numberLayout click handler. The handler
        		// looks the contact up by pos at tap time and does nothing when no listener is
        		// set.
        		if(!TextUtils.isEmpty(c.getType())){
					holder.typeText.setText(c.getType());
                    holder.numberLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null){
                                listener.onContactClicked(contacts.get(pos), pos);
                            }
                        }
                    });
				}else {holder.typeText.setText("");}
				
				if(!TextUtils.isEmpty(c.getNumber())){
					holder.phoneText.setText(c.getNumber());
					// Any other mode shows the button and routes its taps to onCallbackClicked.
					if (mode.equals("sms")||mode.equals("addHotNumber")) {
						holder.callbackButton.setVisibility(View.GONE);
					}else{
                        holder.callbackButton.setVisibility(View.VISIBLE);
                        holder.callbackButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onCallbackClicked(contacts.get(pos), pos);
                                }
                            }
                        });
                    }

				}else {holder.phoneText.setText("");}
        	}else{
				// Without a bitmap the default account drawable is used; every header shows the
				// one avatar passed to the constructor.
				if(avatar != null){
					holder.avatarView.setImageBitmap(avatar);
				}else {
					holder.avatarView.setImageResource(R.drawable.account_info);
				}

				// The header's number field is shown as the name; when it is empty the text is
				// left as it was.
				if(!TextUtils.isEmpty(c.getNumber())){
					holder.nameText.setText(c.getNumber());
				}
        	}
        }
	}

	public ContactViewHolder createHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
		context = parent.getContext();
		return new ContactViewHolder(v);

	}
	public interface ContactListener{
		void onContactClicked(ContactNumber d,int pos);
        void onCallbackClicked(ContactNumber d,int pos);
	}
	/**
	 * Fields for both layouts. Ids absent from the inflated layout give null, so header holders
	 * have null number views and row holders have a null avatar and name.
	 */
	class ContactViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout numberLayout;
		ImageView callbackButton;
		TextView phoneText;
		TextView typeText;
		AudCircularImageView avatarView;
		TextView nameText;

		public ContactViewHolder(View itemView) {
			super(itemView);
			try{
				numberLayout=(LinearLayout)itemView.findViewById(R.id.llNumber);
				callbackButton = (ImageView)itemView.findViewById(R.id.llcallback);
				phoneText = (TextView)itemView.findViewById(R.id.contactPhone);
				typeText = (TextView)itemView.findViewById(R.id.contactType);
			}catch (Exception e){}
			try{
				avatarView = (AudCircularImageView)itemView.findViewById(R.id.ivContactImg);
				nameText = (TextView)itemView.findViewById(R.id.tvName);
			}catch (Exception e){}
		}

	}
}
