/*
 * Shows the detail of the news item held in the activity-wide MainViewModel: its title, its date
 * and a WebView of its page, with like and pocket buttons. The buttons do not change the item
 * themselves. They post a message carrying the item to the handler from MainGlobal, and
 * MainActivity then calls updateShow to redraw the labels. Back also goes through that handler.
 * The item must be set in the view model before this screen's view is created.
 */
package com.nortadex.bluewater3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import java.util.Date;

/**
 * News detail: the item clicked last (MainViewModel.getClickedNews), its page, and its like and
 * pocket buttons.
 */
public class NewsFragment extends AFragment {

    private MainViewModel mViewModel;
    private TextView btnLike;
    private TextView btnPocket;

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so this is the same view model in which the list screens stored
        // the clicked item.
        mViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);

        final ImageButton buttonBack = getView().findViewById(R.id.btn_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_FRAGMENT_BACK);
            }
        });

        // The view is made anew each time this screen is shown, so this shows the item clicked last.
        NewsData news = mViewModel.getClickedNews();
        TextView title = getView().findViewById(R.id.news_detail_title);
        TextView time = getView().findViewById(R.id.news_detail_time);
        title.setText(news.title);
        // Seconds times 1000L gives milliseconds in long arithmetic, so large timestamps do not
        // overflow an int.
        time.setText(Constants.newsDateFormat.format(new Date(news.timestamp * 1000L)));
        WebView webView = getView().findViewById(R.id.news_web);
        // The page URL is built from the server host and the item's newsid.
        webView.loadUrl(String.format(Constants.SERVICE_NEWS_DETAIL, MainGlobal.INSTANCE.getServerHost(), news.newsid));

        // MainActivity flips the flag and count, then calls updateShow.
        btnLike = getView().findViewById(R.id.btn_like);
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the clicked item when the click happens and sends it as the message
                // object.
                MainGlobal.INSTANCE.getMHandler().obtainMessage(MainActivity.MSG_NEWS_LIKE, mViewModel.getClickedNews()).sendToTarget();
            }
        });
        btnPocket = getView().findViewById(R.id.btn_pocket);
        btnPocket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainGlobal.INSTANCE.getMHandler().obtainMessage(MainActivity.MSG_NEWS_POCKET, mViewModel.getClickedNews()).sendToTarget();
            }
        });
        // Runs only after both button fields are set, because updateShow writes to both.
        updateShow();
    }

    /**
     * Redraws the like and pocket counts and states; does nothing while this screen has no view.
     */
    public void updateShow() {
        // Returns early while there is no view, because the button fields belong to the last view
        // that was created.
        if (getView() == null) {
            return;
        }
        NewsData news = mViewModel.getClickedNews();
        btnLike.setText(String.format(getString(news.liked ? R.string.news_liked : R.string.news_like), news.cntLike));
        btnPocket.setText(String.format(getString(news.pocketed ? R.string.news_pocketed : R.string.news_pocket), news.cntPocket));
    }

    @Override
    public int getStatusBarColorId() {
        return R.color.colorPrimary;
    }
}
