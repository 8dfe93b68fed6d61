/*
 * Holds a text view with a toggle below it. setText flags a remeasure; the next onMeasure lays the
 * text out without a line limit to count its lines and, past four, folds it and shows the toggle.
 * Taps on the toggle then flip the fold without a new count.
 */
package cc.zuv.android.wspace.widget.ui.extextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text that folds to a few lines when it is longer, with a "全文"/"收起" toggle below it; the
 * toggle shows only when the text needs more lines.
 */
public class ExpandableTextView extends LinearLayout {

	private static final int COLLAPSED_LINES = 4;

	private final TextView content;
	private final TextView toggle;
	private boolean collapsed = true;
	/**
	 * Set by setText and cleared by the next onMeasure, so lines are counted once per text.
	 */
	private boolean remeasure;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		content = new TextView(context);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		toggle = new TextView(context);
		toggle.setTextColor(0xFF576B95);
		toggle.setVisibility(View.GONE);
		toggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				collapsed = !collapsed;
				toggle.setText(collapsed ? "全文" : "收起");
				// Only the line limit changes; whether the toggle shows was settled at measure
				// time.
				content.setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
			}
		});
		addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** Sets the text, folded. */
	public void setText(String text) {
		collapsed = true;
		remeasure = true;
		content.setText(text);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!remeasure) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		remeasure = false;
		toggle.setVisibility(View.GONE);
		// Unfolded first, so getLineCount reports the whole text.
		content.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Four lines or fewer: the text shows as is and the toggle stays gone.
		if (content.getLineCount() <= COLLAPSED_LINES) {
			return;
		}
		content.setMaxLines(COLLAPSED_LINES);
		toggle.setText("全文");
		toggle.setVisibility(View.VISIBLE);
		// Measured again so the folded text and the now visible toggle get their sizes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
