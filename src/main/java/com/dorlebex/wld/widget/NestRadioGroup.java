/*
 * Makes radio buttons at any depth of this layout act as one group. Once inflation ends, every
 * RadioButton found by walking nested view groups gets the same child listener. That listener
 * routes each newly checked button through check(), which unchecks the previous button by id,
 * checks the new one, records it and notifies the outside listener. Only children present when
 * inflation finishes are wired up.
 */
package com.dorlebex.wld.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit inside nested layouts: checking one unchecks the others.
 */
public class NestRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(NestRadioGroup group, int checkedId);
    }

    /**
     * View.NO_ID means no button is checked.
     */
    private int checkedId = View.NO_ID;
    /**
     * Stays true while check() toggles buttons itself, so those toggles don't re-enter check().
     */
    private boolean protectFromCheckedChange;
    private OnCheckedChangeListener listener;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Unchecks are ignored because check() unchecks the old button itself.
            if (protectFromCheckedChange || !isChecked) {
                return;
            }
            check(button.getId());
        }
    };

    public NestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation, so the XML children already exist to be wired up.
        listen(this);
    }

    private void listen(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(childListener);
            } else if (child instanceof ViewGroup) {
                // Recurses into nested layouts. A RadioButton is itself never searched for
                // children.
                listen((ViewGroup) child);
            }
        }
    }

    /** Checks the button of that id (none for an id no button has) and tells the listener. */
    public void check(int id) {
        // Re-checking the current id does nothing and doesn't notify. NO_ID always passes, so
        // check(View.NO_ID) clears the group and still notifies.
        if (id != View.NO_ID && id == checkedId) {
            return;
        }
        // The old button is unchecked before the new one is checked, both under the guard, so each
        // setChecked callback returns early.
        protectFromCheckedChange = true;
        setChecked(checkedId, false);
        setChecked(id, true);
        protectFromCheckedChange = false;
        // The id is recorded even when no button has it, so the next check() finds nothing to
        // uncheck.
        checkedId = id;
        if (listener != null) {
            listener.onCheckedChanged(this, id);
        }
    }

    private void setChecked(int id, boolean checked) {
        // findViewById searches all descendants, which is how buttons in nested layouts are
        // reached. NO_ID is skipped rather than looked up.
        View button = id == View.NO_ID ? null : findViewById(id);
        if (button instanceof RadioButton) {
            ((RadioButton) button).setChecked(checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
