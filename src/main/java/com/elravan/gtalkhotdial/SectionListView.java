/*
 * A plain ListView with only the XML-inflation constructor, so it can be declared in a layout.
 */
package com.elravan.gtalkhotdial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The older call log's list, whose rows carry their date section (see SectionAdapter). */
public class SectionListView extends ListView {
	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
