/*
 * Builds and shows a one-column country picker dialog, with an optional World Wide row above the
 * list. It returns the choice through static fields on CountryAdapter, not a return value. A
 * country click stores its grid index in selectedPosition, a World Wide click stores -2, and
 * cancelling leaves selectedPosition as it was. Each of these paths sets pickerClosed, so a thread
 * that polls it can stop waiting. SelectCountryTask resets those fields and posts this task to the
 * UI thread.
 */
package app.ads;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.beldetec.utbpromoter.MainActivity;
import com.beldetec.utbpromoter.R;

/**
 * Runnable so it can be handed to runOnUiThread, because it creates and shows views.
 */
public final class CountryPickerDialog implements Runnable {
    public final MainActivity activity;
    public final String title;
    public final String countryCode;
    public final boolean showWorldWide;

    public CountryPickerDialog(MainActivity activity, String title, String countryCode, boolean showWorldWide) {
        this.activity = activity;
        this.title = title;
        this.countryCode = countryCode;
        this.showWorldWide = showWorldWide;
    }
    @Override
    public void run() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                    R.style.CustomAlertDialog);
            builder.setTitle(title);
            final View dialogView = activity.getLayoutInflater().inflate(
                    R.layout.country_picker, null);
            GridView gridView = dialogView.findViewById(R.id.country_picker_grid);
            CountryAdapter adapter =
                    new CountryAdapter(activity);
            // The adapter sizes its cells from the grid's layout width.
            adapter.columnWidth = gridView.getLayoutParams().width;
            adapter.inflater = LayoutInflater.from(adapter.context);
            // The adapter gets the current code, so it can mark that country in the list.
            adapter.selectedCountry = countryCode;
            gridView.setNumColumns(1);
            gridView.setAdapter(adapter);
            builder.setView(dialogView);
            final ConstraintLayout worldWide = dialogView.findViewById(R.id.world_wide);
            // The World Wide row is filled in only when offered; otherwise it is removed from the
            // layout.
            if (showWorldWide) {
                TextView flag = dialogView.findViewById(R.id.country_flag);
                flag.setText(MainActivity.countryFlag("ww"));
                TextView name = dialogView.findViewById(R.id.country_name);
                name.setText("World Wide");
                // Highlights the World Wide row when it is the current choice; countryCode must
                // not be null here.
                if (countryCode.equals("ww"))
                    worldWide.setBackgroundColor(0xFF9AFF66);
            } else {
                worldWide.setVisibility(View.GONE);
            }
            final AlertDialog dialog = builder.create();
            // Scroll so the current country shows a couple of rows below the top
            int selectedIndex = CountryAdapter.positionOf(countryCode);
            // A negative index leaves the scroll alone. Otherwise the index moves back two rows,
            // clamped at 0: index 7 selects row 5, and index 1 selects row 0.
            if (selectedIndex >= 0) {
                selectedIndex -= 2;
                if (selectedIndex < 0)
                    selectedIndex = 0;
                gridView.setSelection(selectedIndex);
            }
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                    // The index is the row position in the one-column grid, and SelectCountryTask
                    // uses it to look up the country code.
                    CountryAdapter.selectedPosition = index;
                    CountryAdapter.pickerClosed = true;
                    dialog.dismiss();
                }
            });
            worldWide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // -2 tells the waiting task that World Wide was picked, unlike -1, which means
                    // no pick.
                    CountryAdapter.selectedPosition = -2;
                    CountryAdapter.pickerClosed = true;
                    dialog.dismiss();
                }
            });
            // A cancel only marks the picker closed, so selectedPosition keeps the -1 that the
            // caller set before showing it.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    CountryAdapter.pickerClosed = true;
                }
            });
            dialog.show();
        } catch (Exception ex) {
            activity.logError(ex.toString());
        }
    }
}
