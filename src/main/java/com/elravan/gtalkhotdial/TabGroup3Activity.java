/*
 * Starts the hot-number tab group with HotNumberList as the only child on its stack.
 */
package com.elravan.gtalkhotdial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The hot-number tab: its group shows the hot-number list, and the form over it. tabDepth is the
 * screen shown (0 list, 1 form); setHotNumberView is the form's view.
 */
public class TabGroup3Activity extends TabGroupActivity {
	public int tabDepth = 0;
	public View setHotNumberView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// As the first id pushed, HotNumberList sits at the bottom of the stack, so finishing it
		// finishes the whole group.
		startTab("HotNumberList", new Intent(this, HotNumberList.class));
	}
}
