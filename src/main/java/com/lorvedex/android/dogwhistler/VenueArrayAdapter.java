package com.lorvedex.android.dogwhistler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorvedex.foursquare.models.Venue;

class VenueArrayAdapter extends ArrayAdapter<Venue>  {

    public VenueArrayAdapter(final Context context) {
        // getView inflates venue_item itself, so the resource given here is not used for rows.
        super(context, R.layout.venue_item);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        // This method is called repeatedly with the same View as we scroll around ListView

        final Venue venue = getItem(position);

        final View view;
        final ViewHolder viewHolder;

        // A null convertView means no row can be reused, so a new one is inflated and tagged with
        // its holder.
        if (convertView == null) {

            // Cache access to the views we're manipulating and set up view holder pattern
            // so we don't keep having to do findViewById
            viewHolder = new ViewHolder();

            final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            view = layoutInflater.inflate(R.layout.venue_item, parent, false);

            viewHolder.nameTextView = (TextView) view.findViewById(R.id.venue_name);
            viewHolder.addressTextView = (TextView) view.findViewById(R.id.venue_address);
            viewHolder.distanceTextView = (TextView) view.findViewById(R.id.venue_distance);

            view.setTag(viewHolder);
        } else {
            // Recycle existing view
            view = convertView;

            // Get a reference to the viewHolder that was stored with the view
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.nameTextView.setText(venue.name);
        // Only the first formatted address line is shown; a venue without one shows none.
        viewHolder.addressTextView.setText(venue.location.address.isEmpty() ? "" : venue.location.address.get(0));
        // Metres are converted to kilometres and then to miles; for example, 1609 gives 1.609 ×
        // 0.621371 ≈ 0.9998, which shows as "1.0mi". The default locale sets the decimal mark.
        final String distanceString =  String.format("%1.1fmi", (venue.location.distance / 1000.0) * 0.621371);
        viewHolder.distanceTextView.setText(distanceString);

        return view;
    }

    private static class ViewHolder {
      TextView nameTextView;
      TextView addressTextView;
      TextView distanceTextView;
    }
}
