/*
 * Builds each page from page_packs and fills its list with an inner adapter. The installed page is
 * filled at once from DailyWordHelper; the available page is filled from a background thread that
 * fetches the catalogue and keeps the packs whose names are not installed. A row's button calls
 * download for a free pack or buy for a paid one, and a completed purchase leads into the same
 * download path, which starts DownloadPackageService.
 */
package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.billingclient.api.BillingClient;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.DownloadPackageService;
import com.seltavik.ld.lang.common.ViewUtils;
import com.seltavik.ld.lang.german.R;
import com.seltavik.ld.lang.model.PackItem;
import com.seltavik.ld.lang.utils.DailyWordHelper;
import com.seltavik.ld.lang.utils.PackageClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The two pages of the package screen: 0, the catalogue's packs not installed yet (free ones to
 * download, paid ones to buy), or msgAllLanguagePackInstalled; 1, the installed packs.
 */
public class PackPagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final HashMap<String, String> labels;

    public PackPagerAdapter(Activity activity, HashMap<String, String> labels) {
        this.activity = activity;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = activity.getLayoutInflater().inflate(R.layout.page_packs, container, false);
        // The page view is added here and returned as the key, so destroyItem can remove it and
        // isViewFromObject can compare by identity.
        container.addView(page);
        ListView list = page.findViewById(R.id.lv_packs);
        TextView message = page.findViewById(R.id.tv_message);
        if (position == 1) {
            list.setAdapter(new PackListAdapter(DailyWordHelper.getInstalledPacks(), false));
            return page;
        }
        // The catalogue is read off the UI thread; the page is returned at once, with no adapter
        // on its list until the thread posts its result.
        new Thread(() -> {
            ArrayList<PackItem> available = new ArrayList<>();
            String error = null;
            try {
                HashSet<String> installed = new HashSet<>();
                // Packs are matched by name: with A installed and a catalogue of A and B, only B
                // is offered.
                for (PackItem pack : DailyWordHelper.getInstalledPacks()) installed.add(pack.name);
                for (PackItem pack : PackageClient.getCatalogue(activity)) {
                    if (!installed.contains(pack.name)) available.add(pack);
                }
            } catch (IOException e) {
                // On a read error the error label takes the place of any other message.
                error = labels.get("msgInternetErrorAlert");
            }
            // The error wins over the all-installed label; a non-empty list with no error gives
            // null, which hides the message.
            String text = error != null ? error : available.isEmpty() ? labels.get("msgAllLanguagePackInstalled") : null;
            // Views may only be changed on the UI thread, so the adapter and message are set
            // there.
            activity.runOnUiThread(() -> {
                list.setAdapter(new PackListAdapter(available, true));
                message.setText(text);
                message.setVisibility(text == null ? View.GONE : View.VISIBLE);
            });
        }).start();
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Starts the download of a free pack, unless offline or another download runs. */
    void download(PackItem pack) {
        // The offline check comes first and shows a long message; then either running-download
        // flag blocks a second download with a short message.
        if (!ViewUtils.isNetworkAvailable(activity)) {
            ViewUtils.showMessage(activity, labels.get("msgInternetErrorAlert"), 1);
        } else if (ViewUtils.isDownloadRunning(activity) || ViewUtils.isSecondaryDownloadRunning(activity)) {
            ViewUtils.showMessage(activity, labels.get("msgStopMultipleDownloading"), 0);
        } else {
            // The service takes a list of names, here holding one pack.
            ArrayList<String> names = new ArrayList<>();
            names.add(pack.name);
            activity.startService(new Intent(activity, DownloadPackageService.class).putStringArrayListExtra("packNames", names));
        }
    }

    /** Buys a paid pack through the billing service, then downloads it. */
    void buy(PackItem pack) {
        BillingClient.getInstance().purchase(activity, pack.name, (productId, paid) -> {
            // A paid pack goes through the same checks as a free one, so its download may still be
            // blocked when offline or busy.
            if (paid) {
                download(pack);
            } else {
                ViewUtils.showMessage(activity, ActionBarHomeActivity.getLabels().get("msgPurchaseNotCompleted"), 1);
            }
        });
    }

    /** Rows of packs: name and size, with the download or buy button on the available page. */
    private class PackListAdapter extends BaseAdapter {
        private final ArrayList<PackItem> packs;
        private final boolean available;

        PackListAdapter(ArrayList<PackItem> packs, boolean available) {
            this.packs = packs;
            this.available = available;
        }

        @Override
        public int getCount() {
            return packs.size();
        }

        @Override
        public PackItem getItem(int position) {
            return packs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows are identified by their position in the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(R.layout.row_pack, parent, false);
            PackItem pack = packs.get(position);
            ((TextView) row.findViewById(R.id.tv_name)).setText(pack.name);
            ((TextView) row.findViewById(R.id.tv_size)).setText(available
                    ? Formatter.formatShortFileSize(activity, pack.size) : "v" + pack.version);
            Button action = row.findViewById(R.id.btn_action);
            // The button is hidden on the installed page, though its label and listener are still
            // set.
            action.setVisibility(available ? View.VISIBLE : View.GONE);
            action.setText(pack.free ? activity.getString(R.string.download) : labels.get("lblBuyBtn"));
            action.setOnClickListener(v -> {
                if (pack.free) {
                    download(pack);
                } else {
                    buy(pack);
                }
            });
            return row;
        }
    }
}
