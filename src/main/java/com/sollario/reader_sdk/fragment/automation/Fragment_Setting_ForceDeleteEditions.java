/*
 * Builds one radio button per entry in DAY_CHOICES, checks the one matching the auto cleaner's
 * current interval, and on a new selection passes the chosen day count to the auto cleaner.
 */
package com.sollario.reader_sdk.fragment.automation;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.automation.IAutoCleaner;
import com.sollario.reader_sdk.fragment.BaseFragment;

/** Setting: delete downloaded editions after a number of days (or never); picking a choice cleans up at once. */
public class Fragment_Setting_ForceDeleteEditions extends BaseFragment {
    /**
     * A negative entry is labelled as never; the others use the day plural, for example 7 shows
     * the quantity string for seven days.
     */
    protected static final int[] DAY_CHOICES = {-1, 1, 3, 7, 14, 30};
    protected RadioGroup mChoices;

    @Override
    public int getLayout() {
        return R.layout.ps_fragment_setting_autodelete;
    }

    @Override
    protected void setupViews(View root) {
        super.setupViews(root);
        if (root == null) return;
        mChoices = root.findViewById(R.id.ps_autoDelete_choices);
        if (mChoices == null) return;
        // Without a reader manager -1 is used, which preselects the never choice.
        int selected = ReaderManagerInstance.getInstance() != null ? ReaderManagerInstance.getInstance().getAutoCleaner().getSelectedInterval() : -1;
        for (int days : DAY_CHOICES) {
            RadioButton button = new RadioButton(root.getContext());
            button.setId(View.generateViewId());
            button.setTag(days);
            button.setText(days < 0 ? getString(R.string.ps_autoDelete_never) : getResources().getQuantityString(R.plurals.ps_autoDelete_days, days, days));
            mChoices.addView(button);
            // Checked before the listener is attached below, so the initial selection doesn't call
            // onIntervalSelected.
            if (days == selected) button.setChecked(true);
        }
        mChoices.setOnCheckedChangeListener((group, checkedId) -> {
            View button = group.findViewById(checkedId);
            if (button != null && button.getTag() instanceof Integer) onIntervalSelected((Integer) button.getTag());
        });
    }

    protected void onIntervalSelected(int days) {
        if (ReaderManagerInstance.getInstance() == null) return;
        IAutoCleaner cleaner = ReaderManagerInstance.getInstance().getAutoCleaner();
        // For -1 both flags are false and -1 is passed as the count; any positive count sets both
        // flags true.
        cleaner.setPurgeTimeInDays(days > 0, days, days > 0, null);
    }
}
