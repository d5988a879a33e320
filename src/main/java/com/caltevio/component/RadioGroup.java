/*
 * Ties every RadioButton in its subtree to one listener and one checked id. Every change, whether
 * from a tap or from check and clearCheck, goes through setCheckedId, which unchecks the rest and
 * then notifies.
 */
package com.caltevio.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit in rows (nested layouts) rather than directly inside it:
 * every RadioButton below it, at any depth, belongs to the group and at most one is checked.
 * The listener hears each change, with -1 after clearCheck.
 */
public class RadioGroup extends LinearLayout {

    public interface CheckedChangeListener {
        void onCheckedChanged(RadioGroup group, int checkedId);
    }

    private int checkedId = -1;
    /**
     * True while this class itself toggles buttons, so the child listener ignores those changes
     * instead of calling setCheckedId again.
     */
    private boolean updating;
    private CheckedChangeListener listener;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (updating) {
                return;
            }
            if (isChecked) {
                setCheckedId(button.getId());
            } else if (button.getId() == checkedId) {
                // Only the recorded button going unchecked clears the id; unchecking any other
                // button changes nothing.
                setCheckedId(-1);
            }
        }
    };

    public RadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Walks the whole inflated tree, nested rows included, once inflation is complete.
        bindButtons(this);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Runs only for views added directly to this group; a button added later inside an
        // existing row is not bound here.
        bindButtons(child);
    }

    private void bindButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // uncheckOthers tells buttons apart by id, so a button without one gets a generated
            // id, and ids must be unique across the subtree.
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(childListener);
            // Only the first checked button met, in depth-first order, becomes checkedId; nothing
            // is unchecked while binding.
            if (button.isChecked() && checkedId == -1) {
                checkedId = button.getId();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindButtons(group.getChildAt(i));
            }
        }
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    /** Checks the button with this id and unchecks the others. */
    public void check(int id) {
        RadioButton button = findViewById(id);
        if (button != null) {
            // The button is checked while updating is set, so setCheckedId runs only once. An id
            // with no button still clears every other button and is recorded.
            updating = true;
            button.setChecked(true);
            updating = false;
        }
        setCheckedId(id);
    }

    public void clearCheck() {
        setCheckedId(-1);
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    /**
     * The listener is told every time, even when id is already the checked one. For example,
     * check(b2) with b1 checked unchecks b1 without re-entry, records b2 and reports b2 once.
     */
    private void setCheckedId(int id) {
        updating = true;
        uncheckOthers(this, id);
        updating = false;
        checkedId = id;
        if (listener != null) {
            listener.onCheckedChanged(this, id);
        }
    }

    private void uncheckOthers(View view, int keepId) {
        if (view instanceof RadioButton) {
            // Every button whose id differs from keepId is unchecked; keepId -1 unchecks all of
            // them.
            if (view.getId() != keepId) {
                ((RadioButton) view).setChecked(false);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                uncheckOthers(group.getChildAt(i), keepId);
            }
        }
    }
}
