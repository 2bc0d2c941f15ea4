/*
 * Shows device contacts in a RecyclerView using the data-bound item_phone_contact layout.
 * createHolder inflates the binding and stores the context. bindItem hands the ContactEntry to the
 * binding, wires row taps to the PhoneContactListener and sets the avatar, loading the photo from
 * its content URI when one exists.
 */
package com.elravan.gtalkhotdial.adapters;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valtetro.commonlib.AudCircularImageView;
import com.elravan.gtalkhotdial.R;
import com.elravan.gtalkhotdial.databinding.ItemPhoneContactBinding;
import com.elravan.gtalkhotdial.models.ContactEntry;

import java.io.IOException;
import java.util.ArrayList;

public class PhoneContactAdapter extends RecyclerView.Adapter {

	private Context context;
	private final ArrayList<ContactEntry> contacts;
	private PhoneContactListener listener;
	public PhoneContactAdapter(ArrayList<ContactEntry> contacts) {
		this.contacts = contacts;
	}

	/**
	 * Decodes the full image behind the URI through the content resolver, using the context stored
	 * by createHolder. An IOException is logged and gives null.
	 */
	private Drawable loadBitmap(String imageUri){
		Bitmap bitmap = null;
		Drawable drawable = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(imageUri));
			drawable = new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {
			e.printStackTrace();

		}

		return drawable;
	}

	@Override
	public int getItemCount() {
		return contacts.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Returns the default type for every position, so one layout serves all rows.
		return super.getItemViewType(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		PhoneContactViewHolder holder = (PhoneContactViewHolder) viewHolder;
		bindItem(holder, position);
	}

    public void setListener(PhoneContactListener l) {
    	this.listener = l;
    }


	public void bindItem(final PhoneContactViewHolder holder, final int position) {
		holder.bind(contacts.get(position));
		// The handler reads the contact by position at tap time and ignores taps when no listener
		// is set.
		holder.rowRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onContactClicked(contacts.get(position), position);
				}
			}
		});

		holder.avatarView.setBorderWidth(0);
		String u = contacts.get(position).getPhotoUri();
		// When the photo fails to load, the avatar keeps whatever image this holder showed before;
		// an empty URI gets the default account drawable.
		if(!TextUtils.isEmpty(u)){
			Drawable imgDrawable = loadBitmap(u);
			if(imgDrawable != null)
				holder.avatarView.setImageDrawable(imgDrawable);
		}else {
			holder.avatarView.setImageResource(R.drawable.account_info);
		}
	}

	public PhoneContactViewHolder createHolder(ViewGroup parent, int viewType) {
		ItemPhoneContactBinding b = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
			  R.layout.item_phone_contact, parent, false);
		context = parent.getContext();
		return new PhoneContactViewHolder(b);

	}
	public interface PhoneContactListener{
		void onContactClicked(ContactEntry d,int pos);
	}

	class PhoneContactViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout rowRoot;
		AudCircularImageView avatarView;
		private ItemPhoneContactBinding binding;

		/**
		 * rowRoot and thumbView are binding fields generated from the layout's view ids.
		 */
		public PhoneContactViewHolder(ItemPhoneContactBinding itemView) {
			super(itemView.getRoot());
			this.binding = itemView;
			rowRoot = itemView.rowRoot;
			avatarView = itemView.thumbView;
		}

		public void bind(ContactEntry entry){
			// Sets the binding's contact variable; the layout's binding expressions render it.
			binding.setContact(entry);

		}

	}
}
