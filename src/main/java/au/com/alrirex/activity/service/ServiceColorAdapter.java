/*
 * Shows one row per colour entry and writes every keystroke straight back into the matching
 * ServiceColor, so the list always matches the screen without a separate save step. getView builds
 * a fresh row each time and fills its three fields before attaching their watchers. It wires the
 * delete button to ArrayAdapter.remove, and hasColors lets the caller tell whether any row carries
 * a name.
 */
package au.com.alrirex.activity.service;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import au.com.alrirex.db.entity.ServiceColor;
import au.com.alrirex.util.StringUtil;
import net.tapnail.R;

import java.util.List;

/**
 * Colour rows of a service record (colour, tone, ratio). The adapter works on the caller's list,
 * so rows added here are in that list; edits are written straight into the row objects.
 */
class ServiceColorAdapter extends ArrayAdapter<ServiceColor> {

    /**
     * Fixed at construction; when false every field is disabled and the delete button is hidden,
     * so no row can change.
     */
    private final boolean editable;
    private final LayoutInflater inflater;

    ServiceColorAdapter(Context context, List<ServiceColor> colors, boolean editable) {
        // Resource 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row view.
        super(context, 0, colors);
        this.editable = editable;
        inflater = LayoutInflater.from(context);
    }

    /**
     * True when at least one row names a colour.
     */
    boolean hasColors() {
        // Stops at the first named row, so a blank first row followed by a named one returns true
        // at index 1; an adapter with no rows returns false.
        for (int i = 0; i < getCount(); i++) {
            if (!StringUtil.isEmpty(getItem(i).getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // rows carry text watchers bound to their item, so they are not recycled
        View view = inflater.inflate(R.layout.service_color_record, parent, false);
        final ServiceColor color = getItem(position);
        EditText nameInput = view.findViewById(R.id.color_name);
        EditText toneInput = view.findViewById(R.id.color_tone);
        EditText ratioInput = view.findViewById(R.id.color_ratio);
        // The text is set before any watcher is added, so filling the fields does not write the
        // same values back into the item.
        nameInput.setText(color.getName());
        toneInput.setText(color.getTone());
        ratioInput.setText(color.getRatio());
        nameInput.setEnabled(editable);
        toneInput.setEnabled(editable);
        ratioInput.setEnabled(editable);
        nameInput.addTextChangedListener(new FieldWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                color.setName(s.toString());
            }
        });
        toneInput.addTextChangedListener(new FieldWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                color.setTone(s.toString());
            }
        });
        ratioInput.addTextChangedListener(new FieldWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                color.setRatio(s.toString());
            }
        });
        View deleteButton = view.findViewById(R.id.button_delete_color);
        deleteButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        // The row's own item is removed, so the remaining rows are redrawn and the caller's list
        // shrinks by one.
        deleteButton.setOnClickListener(v -> remove(color));
        return view;
    }

    /**
     * Gives empty before and during callbacks so each field's watcher only has to supply
     * afterTextChanged.
     */
    private abstract static class FieldWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
