package com.talnoren.updatezenandroid.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.model.TourItem;
import com.talnoren.updatezenandroid.ui.view.CirclePageIndicator;

/**
 * Shows one page of the tour. The arguments carry the {@link TourItem} with
 * the title, message and image of the page.
 */
public final class TourItemFragment
        extends Fragment {

    /**
     * Key of the serialized TourItem, which onCreate reads back.
     */
    private static final String ARG_TOUR_ITEM = "ARG_TOUR_ITEM";

    private TourItem _tourItem;

    // Callback
    private TourItemFragmentCallback _callback;


    public static TourItemFragment createInstance(TourItem tourItem) {
        TourItemFragment tourItemFragment = new TourItemFragment();

        // Arguments
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_TOUR_ITEM, tourItem);
        tourItemFragment.setArguments(arguments);

        return tourItemFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read only in onCreate. With setRetainInstance(true), configuration changes keep this
        // instance and _tourItem without running onCreate again.
        _tourItem = (TourItem) getArguments().getSerializable(ARG_TOUR_ITEM);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tour_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView titleTextView = (TextView) view.findViewById(R.id.tour_item_title_textview);
        if (_tourItem._title == null) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.VISIBLE);

            // The first page colors its title around the first "Zen". For "Meet Zen", indexOf
            // gives 5: the span 0 to 4 colors "Meet", 5 to 8 colors "Zen", and the space at 4
            // keeps the default style.
            if (_tourItem._index == 0) {
                Spannable wordtoSpan = new SpannableString(_tourItem._title);
                int zenIndex = _tourItem._title.indexOf("Zen");

                // getResources needs an attached fragment. When detached, the title is shown
                // without the colors.
                if (isAdded()) {
                    // Color the text before "Zen" and the three letters of "Zen" differently.
                    wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_text)), 0, zenIndex - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.malibu)), zenIndex, zenIndex + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                titleTextView.setText(wordtoSpan);
            } else {
                titleTextView.setText(_tourItem._title);

            }
        }
        TextView messageTextView = (TextView) view.findViewById(R.id.tour_item_message_textview);
        messageTextView.setText(_tourItem._message);

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) view.findViewById(R.id.circle_indicators);

        // The indicator needs the view pager that hosts this fragment.
        if (_callback != null) {
            _callback.setViewPagerForCirclePageIndicator(circlePageIndicator);
        }

        // The drawable lookup also runs only while attached.
        if (isAdded()) {
            ImageView mainImageView = (ImageView) view.findViewById(R.id.tour_item_imageview);
            mainImageView.setImageDrawable(view.getResources().getDrawable(_tourItem._backgroundDrawableId));
        }

        Button letsGetStartedButton = (Button) view.findViewById(R.id.lets_get_started_button);
        letsGetStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _callback.completeTour();
            }
        });

        // The last page gets a specific button type to show.
        if (_tourItem._index == 5) {
            // Every page has the button; only its style changes on the last page.
            letsGetStartedButton.setBackgroundResource(R.drawable.button_type_constructive_selector);
        } else {
            letsGetStartedButton.setBackgroundResource(R.drawable.button_type_translucent_selector);
        }
    }

    /**
     * Callback for this fragment so that the host knows when the tour has completed
     * and can connect the page indicator to its view pager.
     */
    public interface TourItemFragmentCallback {

        /**
         * This method is called when the tour is completed.
         */
        public void completeTour();

        /**
         * This method allows us to set the view pager that hosts these fragments so that the indicator knows which page the user is on.
         *
         * @param circlePageIndicator the indicator shown on this page
         */
        public void setViewPagerForCirclePageIndicator(CirclePageIndicator circlePageIndicator);
    }

    /**
     * The host sets this callback directly rather than through the activity. Until it is set, the
     * page indicator is not connected to a view pager.
     */
    public void setTourItemFragmentCallback(TourItemFragmentCallback tourItemFragmentCallback) {
        _callback = tourItemFragmentCallback;
    }
}
