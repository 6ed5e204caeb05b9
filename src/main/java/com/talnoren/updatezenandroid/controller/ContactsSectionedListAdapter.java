/*
 * Flattens a contact list into a single list that mixes String section headers with Contact rows,
 * and draws both kinds from one row layout by showing one container and hiding the other. The
 * constructor and update both build that list through createHeadersAndContactsList.
 * getItemViewType tells the two kinds apart by their runtime class, and isItemViewTypePinned marks
 * headers so SectionedListView can pin them. A header is added where its section first appears, so
 * the caller's contact order decides the order of sections.
 */
package com.talnoren.updatezenandroid.controller;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.model.Contact;
import com.talnoren.updatezenandroid.ui.view.SectionedListView;
import com.talnoren.updatezenandroid.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class ContactsSectionedListAdapter
        extends ArrayAdapter<Object>
        implements SectionedListView.SectionedListAdapter {

    private final Context _context;

    private final static int VIEW_TYPE_HEADER = 0;
    private final static int VIEW_TYPE_CONTACT = 1;
    private final static int VIEW_TYPE_COUNT = 2;

    public ContactsSectionedListAdapter(Context context, List<Contact> contacts) {
        // The superclass gets the flattened list, so adapter positions count headers as well as
        // contacts.
        super(context, R.layout.listview_item_text_and_check,
                createHeadersAndContactsList(context, contacts));

        _context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ContactHolder holder = null;

        // A row is inflated only when no recycled view is passed in. Because one layout serves
        // both kinds, the holder caches the contact and header subviews together.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.listview_item_text_and_check, parent, false);

            View textAndCheckContainer = (View) v.findViewById(R.id.listview_text_and_check_container);
            TextView name = (TextView) v.findViewById(R.id.listview_text_only_textview);
            ImageView check = (ImageView) v.findViewById(R.id.listview_check);
            View headerContainer = (View) v.findViewById(R.id.listview_text_only_header_container);
            TextView header = (TextView) v.findViewById(R.id.listview_text_only_header_textview);

            holder = new ContactHolder();
            holder.textAndCheckContainer = textAndCheckContainer;
            holder.name = name;
            holder.check = check;
            holder.headerContainer = headerContainer;
            holder.header = header;

            v.setTag(holder);
        } else {
            holder = (ContactHolder) v.getTag();
        }

        Object object = getItem(position);
        if (object instanceof String) {
            // Header
            String header = (String) object;
            // Each branch sets the visibility of both containers, so the row shows exactly one of
            // them whatever it showed before.
            holder.textAndCheckContainer.setVisibility(View.GONE);
            holder.headerContainer.setVisibility(View.VISIBLE);
            holder.header.setText(header);
        } else if (object instanceof Contact) {
            // Contact
            Contact c = (Contact) object;
            holder.textAndCheckContainer.setVisibility(View.VISIBLE);
            holder.headerContainer.setVisibility(View.GONE);
            holder.check.setVisibility(c._isSelected ? View.VISIBLE : View.GONE);
            holder.check.setColorFilter(_context.getResources().getColor(R.color.malibu));
            // Example: firstName "Ann" and lastName "Lee" render as "Ann <b>Lee</b>", with the
            // last name in bold. If either name is empty, the row shows the display name as plain
            // text, or the email when the display name is null.
            if (StringUtils.isStringEmpty(c.lastName) || StringUtils.isStringEmpty(c.firstName)) {
                String displayName = c._displayName == null ? c.email : c._displayName;
                holder.name.setText(displayName);
            } else {
                String htmlDisplay = c.firstName + " <b>" + c.lastName + "</b>";
                holder.name.setText(Html.fromHtml(htmlDisplay));
            }
        }

        return v;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {

        int viewType = 0;

        Object object = getItem(position);
        if (object instanceof String) {
            viewType = VIEW_TYPE_HEADER;
        } else if (object instanceof Contact) {
            viewType = VIEW_TYPE_CONTACT;
        } else {
            // Only String and Contact items are valid, so any other object in the list throws here
            // while the list is being drawn.
            throw new IllegalArgumentException("Unsupported object: " + object);
        }

        return viewType;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only headers are pinned; contact rows scroll normally.
        return viewType == VIEW_TYPE_HEADER;
    }

    /**
     * Rebuilds the flat list from scratch and replaces the whole contents before notifying, so
     * headers never go stale.
     */
    public void update(List<Contact> contacts) {
        List<Object> objects = createHeadersAndContactsList(_context, contacts);
        clear();
        addAll(objects);
        refresh();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    private static List<Object> createHeadersAndContactsList(Context context, List<Contact> contacts) {
        List<Object> objects = new ArrayList<Object>();

        String newHeader,previousHeader,firstChar;
        String header;
        // A contact is appended right after its header, and each header is added only once.
        // Sections therefore stay together only if the input keeps them together. Example: [new A,
        // Brown, previous C, Baker] gives [new-contacts header, A, "B", Brown, previous-contacts
        // header, C, Baker], which places Baker under the previous-contacts header.
        for (Contact c : contacts) {
            if (c._isNew) {
                newHeader = context.getString(R.string.select_contacts_header_new_contacts);
                // contains compares with equals over the whole list, so the time taken grows with
                // the square of the contact count.
                if (!objects.contains(newHeader)) {
                    objects.add(newHeader);
                }
                objects.add(c);
            } else if (c._isPrevious) {
                previousHeader = context.getString(R.string.select_contacts_header_previous_contacts);
                if (!objects.contains(previousHeader)) {
                    objects.add(previousHeader);
                }
                objects.add(c);
            } else {
                // The letter comes from the last name, else the display name, else the email; an
                // empty last name counts as none. If the value used is empty or null, the next line
                // throws. "a" and "A" become separate headers.
                header = StringUtils.isStringEmpty(c.lastName) ?
                        (c._displayName == null ? c.email : c._displayName)
                        : c.lastName;
                firstChar = header.substring(0, 1);
                if (!objects.contains(firstChar)) {
                    objects.add(firstChar);
                }
                objects.add(c);
            }
        }

        return objects;
    }

    /**
     * Caches the row's subviews on the view's tag, so recycled rows skip findViewById.
     */
    private static class ContactHolder {
        public View textAndCheckContainer;
        public TextView name;
        public ImageView check;
        public View headerContainer;
        public TextView header;
    }
}
