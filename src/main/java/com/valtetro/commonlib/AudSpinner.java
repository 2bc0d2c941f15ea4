/*
 * Read-only text field that acts as a drop-down: a click opens a dialog of item titles, and
 * picking one sets the text, records the index and notifies the listener. Items come from setItems
 * or from a request: onValues clears the list, shows the progress bar found under holderId and
 * posts the new value through LoadTask with this view as callback. onResult then fills the list
 * again and restores the arrow. populateItems keeps itemTexts, items and selectedItemPos parallel.
 */
package com.valtetro.commonlib;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AudSpinner<T extends TextPair> extends android.support.v7.widget.AppCompatEditText implements LoaderBase.ResultCallback<T>, TripleStringCallback
{
	public ApiRequest audRequest;
	List<T> items;
	ProgressBar progressBar;
	OnItemSelectedListener<T> onItemSelectedListener;
	/**
	 * Field initializers run after the superclass constructor, so this reads the hint already set
	 * from XML.
	 */
	CharSequence title = getHint();
	private boolean mandatory = false;
	private int holderId = 0;
	private String oldValue = "";
	private String key = "";
	/*
	 * Contains the values of dependent text views on which this text view is
	 * dependent on
	 */
	public ArrayList<String> dependencyList = new ArrayList<>();

	public AudSpinner(Context context)
	{
		super(context);
	}

	public AudSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		if (title == null)
			title = "";
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ValtetroEditText, 0, 0);
		String key = arr.getString(R.styleable.ValtetroEditText_key);
		String value = arr.getString(R.styleable.ValtetroEditText_value);
		String mandatory = arr.getString(R.styleable.ValtetroEditText_mandatory);
		String dependsOn = arr.getString(R.styleable.ValtetroEditText_dependentOn);
		holderId = arr.getResourceId(R.styleable.ValtetroEditText_holderid, 0);
		if (dependsOn != null)
			dependencyList.add(dependsOn);
		if (mandatory != null)
			this.mandatory = mandatory.equalsIgnoreCase("true");
		// key falls back to the hint text, and mandatory is true only for a case-insensitive
		// "true"; the tag gets the hint as both name and key, the raw value attribute, and "false"
		// when mandatory is absent.
		this.key = key == null ? title.toString() : key;
		this.oldValue = value == null ? "" : value;
		mandatory = mandatory == null ? "false" : mandatory;
		setTag(new FieldTag(holderId, title.toString(), value, title.toString(), mandatory));
		setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
	}

	public AudSpinner(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ValtetroEditText, 0, 0);
		String value = arr.getString(R.styleable.ValtetroEditText_value);
		String mandatory = arr.getString(R.styleable.ValtetroEditText_mandatory);
		holderId = arr.getResourceId(R.styleable.ValtetroEditText_holderid, 0);
		if (mandatory != null)
			this.mandatory = mandatory.equalsIgnoreCase("true");
		value = value == null ? "" : value;
		mandatory = mandatory == null ? "false" : mandatory;
		// Unlike the two-argument constructor, this leaves key and oldValue empty, adds no
		// dependency and sets no arrow icon.
		setTag(new FieldTag(holderId, getHint().toString(), value, getHint().toString(), mandatory));
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AudSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr);
	}

	private void attachClickListener()
	{
		setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				android.support.v7.view.ContextThemeWrapper ctw = new android.support.v7.view.ContextThemeWrapper(v.getContext(), R.style.ValtetroAlertDialog);
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ctw);
				builder.setTitle(title);
				// itemTexts and items are read from the fields when the dialog is built and when
				// an item is tapped, so the dialog shows the list populated most recently before
				// the click.
				builder.setItems(itemTexts, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int item)
					{
						setText(itemTexts[item]);
						selectedItemPos = item;
						if (onItemSelectedListener != null)
							onItemSelectedListener.onItemSelected(items.get(item), item);
					}
				});
				builder.setNegativeButton(R.string.dialog_close_button, null);
				android.support.v7.app.AlertDialog m = builder.create();
				m.show();
			}
		});
	}

	/**
	 * Depth-first search that stores the first ProgressBar it meets in progressBar, which must be
	 * null at the start. It always returns null, so callers read the field.
	 */
	public View findProgressBar(ViewGroup viewTree)
	{
		// The progressBar == null test also ends each ancestor's loop once a deeper call has found
		// a bar, so the first bar in depth-first order wins.
		for (int i = 0; i < viewTree.getChildCount() && progressBar == null; i++)
		{
			if (viewTree.getChildAt(i) instanceof ProgressBar)
			{
				progressBar = (ProgressBar) viewTree.getChildAt(i);
				break;
			}
			if (viewTree.getChildAt(i) instanceof ViewGroup)
				findProgressBar((ViewGroup) viewTree.getChildAt(i));
		}
		return null;
	}

	@Override
	public void onValues(String url, String key, String newValue)
	{
		// Selection, text, list and arrow are cleared before loading; without audRequest the field
		// stays empty with the progress bar showing.
		selectedItemPos = -1;
		setText("");
		populateItems(new ArrayList<T>(), "");
		setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		setProgressVisible(true);
		if (audRequest != null)
		{
			LoadTask task = new LoadTask(audRequest, this);
			HashMap<String, String> postParams = new HashMap<>();
			// The request's post params are replaced by a single entry, the key and value given to
			// onValues.
			postParams.put(key, newValue);
			audRequest.setPostParams(postParams);
			task.loadItems();
		}
	}

	String[] itemTexts;
	int selectedItemPos = -1;

	@Override
	public void onResult(String postUrl, ArrayList<T> items, String key)
	{
		selectedItemPos = -1;
		setText("");
		populateItems(items, key);
		setProgressVisible(false);
		setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
	}

	public void populateItems(final List<T> items, final String key)
	{
		this.items = items;
		itemTexts = new String[items.size()];
		int i = 0;
		for (T item : this.items)
		{
			itemTexts[i++] = item.getTitle();
			// With key "2" and items ("A","1"), ("B","2"), the text becomes "B" and
			// selectedItemPos 1; when several match, the last wins, and when none match, text and
			// position keep their earlier values.
			if (item.getSubtitle().equals(key))
			{
				setText(item.getTitle());
				selectedItemPos = (i - 1);
			}
		}
		// Until populateItems has run, no click listener is attached and clicking does nothing.
		attachClickListener();
	}

	public void setProgressVisible(boolean status)
	{
		// Without a ViewGroup named by holderId in this view's hierarchy there is no progress bar
		// to show.
		ViewGroup rootView = (ViewGroup) getRootView().findViewById(holderId);
		if (progressBar == null && rootView != null)
			findProgressBar(rootView);
		if (progressBar != null)
			progressBar.setVisibility(status ? View.VISIBLE : View.GONE);
	}

	public ArrayList<String> getDependencyList()
	{
		return dependencyList;
	}

	public int getHolderId()
	{
		return holderId;
	}

	public String getKey()
	{
		return key;
	}

	public boolean getMandatory()
	{
		return mandatory;
	}

	public String getOldValue()
	{
		return oldValue;
	}

	public T getSelectedItem()
	{
		// With no selection, selectedItemPos is -1 and List.get throws IndexOutOfBoundsException.
		return items.get(getmSelectedItemPos());
	}

	public String getSelectedItemKey()
	{
		return getSelectedItem().getSubtitle();
	}

	public String getSelectedItemValue()
	{
		return getSelectedItem().getTitle();
	}

	public int getmSelectedItemPos()
	{
		return selectedItemPos;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// This is reapplied on every draw, so the field cannot take focus for typing and a click
		// reaches the dialog listener.
		setFocusable(false);
		setClickable(true);
	}

	public interface OnItemSelectedListener<T>
	{
		void onItemSelected(T item, int pos);
	}

	public void setAudRequest(ApiRequest audRequest)
	{
		this.audRequest = audRequest;
	}

	public void setHolderId(int holderId)
	{
		this.holderId = holderId;
	}

	public void setItems(List<T> items)
	{
		populateItems(items, "");
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public void setMandatory(boolean mandatory)
	{
		this.mandatory = mandatory;
	}

	public void setOldValue(String oldValue)
	{
		this.oldValue = oldValue;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener<T> listener)
	{
		this.onItemSelectedListener = listener;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

}
