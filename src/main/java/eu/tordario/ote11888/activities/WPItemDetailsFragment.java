/*
 * Fills the white-pages entry details from the entry passed in the hosting activity's intent. It
 * writes the title, the category, a two-part address and a linkified phone list, each through
 * AppUtils helpers that also receive related label or spacer views.
 */
package eu.tordario.ote11888.activities;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.model.WPEntry;
import eu.tordario.ote11888.net.AppUtils;
import eu.tordario.ote11888.net.ClassNames;
import eu.tordario.ote11888.ui.base.AppBaseFragment;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;

public class WPItemDetailsFragment extends AppBaseFragment
{
    private static final String TAG = ClassNames.getSimpleTag(WPItemDetailsFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wp_item_details, container, false);

        // Read from the activity intent rather than from fragment arguments, so the host must put
        // the entry under WPItemDetailsActivity.entryExtra.
        WPEntry entry = getActivity().getIntent().getParcelableExtra(WPItemDetailsActivity.entryExtra);

        // defaultString turns a null title into "", so the equals check below always has a string
        // to compare.
        final String titleText = StringUtils.defaultString(entry.getTitle());
        AppUtils.setText(titleText, // 
                (TextView) view.findViewById(R.id.text));

        final String categoryText = StringUtils.defaultString(entry.getCategory());
        // The category is passed as null when it repeats the title, for example when both are
        // "Pharmacy".
        AppUtils.setText(categoryText.equals(titleText) ? null : categoryText, // 
                (TextView) view.findViewById(R.id.category));

        // The two format calls use different flags and are joined by a newline only when the first
        // is non-empty, so an empty first part leaves no leading blank line.
        String addressText = entry.format(true, true, false);
        if (addressText.length() > 0)
        {
            addressText += "\n";
        }
        addressText += entry.format(false, false, true);
        AppUtils.setText(addressText, // 
                (TextView) view.findViewById(R.id.address), //
                (TextView) view.findViewById(R.id.addressSpacer));

        // Phones go one per line and are linkified as phone numbers, which makes each one a
        // tappable tel: link.
        AppUtils.setLinkifiedText(StringUtils.join(entry.getPhones(), "\n"), Linkify.PHONE_NUMBERS, // 
                (TextView) view.findViewById(R.id.phone), // 
                (TextView) view.findViewById(R.id.phoneSection), //
                (TextView) view.findViewById(R.id.phoneSpacer));

        return view;
    }
}
