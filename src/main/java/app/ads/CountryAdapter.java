/*
 * Builds a table of every ISO country code with its English name once, when the class loads, and
 * serves it to a list widget. positionOf maps a code back to its row. getView fills each new or
 * recycled row from that table and compares the row's code with selectedCountry, ignoring case, to
 * choose the background.
 */
package app.ads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetec.utbpromoter.MainActivity;
import com.beldetec.utbpromoter.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * Rows of the country picker, one per country: flag and name, the selected one highlighted like
 * the World Wide row. The picker reports its result through the statics.
 */
public class CountryAdapter extends BaseAdapter {
    public static int selectedPosition = -1;
    public static boolean pickerClosed = false;
    /** {code, name} rows sorted by name. */
    public static String[][] countries = loadCountries();

    public final MainActivity context;
    public int columnWidth = 0;
    public LayoutInflater inflater = null;
    public String selectedCountry = "";

    public CountryAdapter(MainActivity context) {
        this.context = context;
    }

    public static String[][] loadCountries() {
        String[] codes = Locale.getISOCountries();
        String[][] rows = new String[codes.length][];
        for (int i = 0; i < codes.length; i++)
            rows[i] = new String[] {codes[i], new Locale("", codes[i]).getDisplayCountry(Locale.ENGLISH)};
        // Rows are ordered by English name, not by code, so callers must find a code's row through
        // positionOf.
        Arrays.sort(rows, (a, b) -> a[1].compareTo(b[1]));
        return rows;
    }

    /** The row of a country code, or -1. */
    public static int positionOf(String code) {
        for (int i = 0; i < countries.length; i++) {
            // Case is ignored, so "de" finds the row of "DE"; an unknown code, or an empty one,
            // returns -1.
            if (countries[i][0].equalsIgnoreCase(code))
                return i;
        }
        return -1;
    }

    @Override
    public int getCount() {
        return countries.length;
    }

    @Override
    public Object getItem(int i) {
        return countries[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // inflater starts as null and is used only here, when no recycled view is given, so it
        // must be set before the list first draws.
        if (view == null)
            view = inflater.inflate(R.layout.country_row, parent, false);
        ((TextView) view.findViewById(R.id.country_flag)).setText(MainActivity.countryFlag(countries[i][0]));
        ((TextView) view.findViewById(R.id.country_name)).setText(countries[i][1]);
        // The background is set on every bind because a recycled view may still carry the previous
        // row's highlight; 0 makes it transparent.
        view.setBackgroundColor(countries[i][0].equalsIgnoreCase(selectedCountry) ? 0xFF9AFF66 : 0);
        return view;
    }
}
