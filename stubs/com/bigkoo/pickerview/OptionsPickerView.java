// Stand-in for the outside picker library, which cannot be had here.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Three linked columns in a dialog: the first column's choice fills the second, the second's fills
 * the third. Each item shows its toString(). "确定" reports the three positions.
 */
public class OptionsPickerView<T> {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final Context context;
	private ArrayList<T> items1;
	private ArrayList<ArrayList<T>> items2;
	private ArrayList<ArrayList<ArrayList<T>>> items3;
	private String title;
	private boolean cyclic1, cyclic2, cyclic3;
	private int option1, option2, option3;
	private OnOptionsSelectListener listener;

	public OptionsPickerView(Context context) {
		this.context = context;
	}

	/** The columns are always linked here (the app passes linkage true). */
	public void setPicker(ArrayList<T> list1, ArrayList<ArrayList<T>> list2,
			ArrayList<ArrayList<ArrayList<T>>> list3, boolean linkage) {
		items1 = list1;
		items2 = list2;
		items3 = list3;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
		this.cyclic1 = cyclic1;
		this.cyclic2 = cyclic2;
		this.cyclic3 = cyclic3;
	}

	public void setSelectOptions(int option1, int option2, int option3) {
		this.option1 = option1;
		this.option2 = option2;
		this.option3 = option3;
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		final NumberPicker picker1 = addColumn(row);
		final NumberPicker picker2 = addColumn(row);
		final NumberPicker picker3 = addColumn(row);

		fill(picker1, items1, option1, cyclic1);
		fill(picker2, at(items2, picker1.getValue()), option2, cyclic2);
		fill(picker3, at(at(items3, picker1.getValue()), picker2.getValue()), option3, cyclic3);

		picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fill(picker2, at(items2, newVal), 0, cyclic2);
				fill(picker3, at(at(items3, newVal), 0), 0, cyclic3);
			}
		});
		picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fill(picker3, at(at(items3, picker1.getValue()), newVal), 0, cyclic3);
			}
		});

		new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(row)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int p1 = picker1.getValue();
						int p2 = picker2.getValue();
						int p3 = picker3.getValue();
						// A column with nothing in it means no complete choice: report nothing.
						if (at(items1, p1) == null || at(at(items2, p1), p2) == null
								|| at(at(at(items3, p1), p2), p3) == null) {
							return;
						}
						option1 = p1;
						option2 = p2;
						option3 = p3;
						if (listener != null) {
							listener.onOptionsSelect(p1, p2, p3);
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private NumberPicker addColumn(LinearLayout row) {
		NumberPicker picker = new NumberPicker(context);
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		row.addView(picker, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return picker;
	}

	/** Shows the list's items (one blank entry if it is empty) and selects position, kept in range. */
	private static void fill(NumberPicker picker, List<?> list, int position, boolean cyclic) {
		int size = list == null ? 0 : list.size();
		String[] values = new String[Math.max(size, 1)];
		values[0] = "";
		for (int i = 0; i < size; i++) {
			values[i] = String.valueOf(list.get(i));
		}
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		picker.setValue(Math.max(0, Math.min(position, values.length - 1)));
		picker.setWrapSelectorWheel(cyclic);
	}

	private static <E> E at(List<E> list, int index) {
		if (list == null || index < 0 || index >= list.size()) {
			return null;
		}
		return list.get(index);
	}
}
