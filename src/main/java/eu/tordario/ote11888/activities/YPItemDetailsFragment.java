/*
 * Builds the details tab for the entry held in the hosting activity's intent extra. onCreateView
 * fills the title, logo, category, star rating, address, phones, fax, email, website and
 * description from the entry. Each field goes through AppUtils.setText or setLinkifiedText
 * together with its section header and spacer views where the layout has them. The logo and rating
 * views may be missing from the layout and are then skipped.
 */
package eu.tordario.ote11888.activities;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.tordario.ote11888.R;
import eu.tordario.ote11888.ui.base.AppBaseFragment;
import eu.tordario.ote11888.model.YPEntry;
import eu.tordario.ote11888.net.AppUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.holoeverywhere.LayoutInflater;

public class YPItemDetailsFragment extends AppBaseFragment {

    /**
     * Process-wide ImageLoader singleton, used here only to load the logo.
     */
    private final com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    /**
     * A null view is skipped, so a layout without one of the star views still works.
     */
    private static void setStarImage(final ImageView imageView, final boolean active) {
        if (imageView != null) {
            imageView.setImageResource(active
                    ? R.drawable.ic_rate_star_market_on
                    : R.drawable.ic_rate_star_market_off);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_yp_item_details, container, false);

        // This fragment only works inside an activity whose intent carries
        // YPItemDetailsActivity.EXTRA_ENTRY.
        final YPEntry entry = getActivity().getIntent().getParcelableExtra(YPItemDetailsActivity.EXTRA_ENTRY);
        
        // A null title becomes an empty string, so the category comparison below has a non-null
        // title.
        final String text = StringUtils.defaultString(entry.getTitle());
        AppUtils.setText(text,
                (TextView)view.findViewById(R.id.text));
        // The subtitle value is used as the logo image URL; a blank value hides the logo.
        final String logo = entry.getSubtitle();
        final ImageView logoImage = (ImageView)view.findViewById(R.id.logo);
        if (logoImage != null) {
            if (StringUtils.isNotBlank(logo)) {
                logoImage.setVisibility(View.VISIBLE);
                imageLoader.displayImage(logo, logoImage);
            } else {
                logoImage.setVisibility(View.GONE);
            }
        }

        // The category is used unless it is null, in which case the small description is used
        // instead.
        final String category = StringUtils.defaultString(entry.getCategory(), entry.getSmallDescription());
        // A category equal to the title is passed as null so the same text is not shown twice.
        AppUtils.setText(category.equals(text) ? null : category,
                (TextView)view.findViewById(R.id.category));

        final View ratingView = view.findViewById(R.id.rating);
        if (ratingView != null) {
            final Double rating = entry.getRating();
            // Only a positive rating shows stars; null or zero hides the whole rating row.
            if (rating != null && rating > 0.0) {
                // Math.round rounds half up: 3.5 lights four stars, 3.4 lights three, and anything
                // from 4.5 upward lights all five.
                int rate = (int)Math.round(rating);
                setStarImage((ImageView)view.findViewById(R.id.star01), rate >= 1);
                setStarImage((ImageView)view.findViewById(R.id.star02), rate >= 2);
                setStarImage((ImageView)view.findViewById(R.id.star03), rate >= 3);
                setStarImage((ImageView)view.findViewById(R.id.star04), rate >= 4);
                setStarImage((ImageView)view.findViewById(R.id.star05), rate >= 5);
                ratingView.setVisibility(View.VISIBLE);
            } else {
                ratingView.setVisibility(View.GONE);
            }
        }

        // The first line comes from format(true, true, false) and the second from format(false,
        // false, true); the newline is added only when the first part is non-empty.
        String address = entry.format(true, true, false);
        if (address.length() > 0) {
            address += "\n";
        }
        address += entry.format(false, false, true);
        AppUtils.setText(address,
                (TextView)view.findViewById(R.id.address),
                (TextView)view.findViewById(R.id.addressSpacer));

        // Land-line numbers come first, then mobiles, one per line; one land line and two mobiles
        // give three lines.
        String phone = StringUtils.join(entry.getLandLinePhones(), "\n");
        final List<String> phones = entry.getMobilePhones();
        if (phones.size() > 0) {
            if (phone.length() > 0) {
                phone += "\n";
            }
            phone += StringUtils.join(phones, "\n");
        }
        AppUtils.setLinkifiedText(phone, Linkify.PHONE_NUMBERS,
                (TextView)view.findViewById(R.id.phone),
                (TextView)view.findViewById(R.id.phoneSection),
                (TextView)view.findViewById(R.id.phoneSpacer));

        final String fax = StringUtils.join(entry.getFaxNumbers(), "\n");
        AppUtils.setLinkifiedText(fax, Linkify.PHONE_NUMBERS,
                (TextView)view.findViewById(R.id.fax),
                (TextView)view.findViewById(R.id.faxSection),
                (TextView)view.findViewById(R.id.faxSpacer));

        final String email = entry.getEmail();
        AppUtils.setLinkifiedText(email, Linkify.EMAIL_ADDRESSES,
                (TextView)view.findViewById(R.id.email),
                (TextView)view.findViewById(R.id.emailSection),
                (TextView)view.findViewById(R.id.emailSpacer));

        final String website = entry.getWebsite();
        AppUtils.setLinkifiedText(website, Linkify.WEB_URLS,
                (TextView)view.findViewById(R.id.website),
                (TextView)view.findViewById(R.id.websiteSection),
                (TextView)view.findViewById(R.id.websiteSpacer));
        
        String description = entry.getLongDescription();
        final String openingHours = entry.getOpeningHours();
        // Non-blank opening hours replace the long description entirely rather than being appended
        // to it.
        if (StringUtils.isNotBlank(openingHours)) {
            description = getString(R.string.item_details_section_opening_hours, openingHours);
        }
        AppUtils.setText(description,
                (TextView)view.findViewById(R.id.description));
        // descriptionSection must exist in the layout; its visibility follows whether the final
        // description is blank.
        view.findViewById(R.id.descriptionSection).setVisibility(StringUtils.isBlank(description) ? View.GONE : View.VISIBLE);

        return view;
    }
}
