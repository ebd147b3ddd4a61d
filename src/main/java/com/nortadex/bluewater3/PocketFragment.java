/*
 * Lists the news items whose pocketed flag is set, taken from the activity-wide MainViewModel. A
 * single list object, pocketList, is handed to NewsAdapter once; fillPocketList empties and
 * refills it in place and then notifies the adapter. Toggles reach this screen through
 * toggleNewsPocket, which rebuilds the list, and toggleNewsLike, which redraws one row. A row
 * click stores the item in the view model and asks the handler to show the detail screen.
 */
package com.nortadex.bluewater3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pocketed items of the news list. A click opens the detail as on the main screen.
 */
public class PocketFragment extends AFragment implements NewsAdapter.OnItemClickListener {

    private MainViewModel mViewModel;
    /**
     * Made once per fragment and never replaced, because the adapter keeps this reference.
     */
    private List<NewsData> pocketList = new ArrayList<>();
    private NewsAdapter mNewsAdapter;

    public static PocketFragment newInstance() {
        return new PocketFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pocket_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);

        final ImageButton buttonBack = getView().findViewById(R.id.btn_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_FRAGMENT_BACK);
            }
        });

        mNewsAdapter = new NewsAdapter(pocketList);
        mNewsAdapter.setOnItemClickListener(this);
        RecyclerView list = getView().findViewById(R.id.pocket_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(mNewsAdapter);
        // Called after the adapter exists, because fillPocketList notifies it.
        fillPocketList();
    }

    /**
     * Takes the pocketed items of the view model's news list, in that list's order.
     */
    private void fillPocketList() {
        pocketList.clear();
        for (NewsData data : mViewModel.getNewsList()) {
            if (data.pocketed) {
                // Adds the view model's own objects rather than copies, so flags changed on them
                // show here on the next bind.
                pocketList.add(data);
            }
        }
        mNewsAdapter.notifyDataSetChanged();
    }

    /**
     * Called on every pocket toggle; before this screen was ever shown there is nothing to update.
     */
    public void toggleNewsPocket(NewsData data) {
        if (mNewsAdapter != null) {
            // The argument is not used; the whole list is rebuilt from the view model, so an
            // unpocketed item drops out and a newly pocketed one appears.
            fillPocketList();
        }
    }

    public void toggleNewsLike(NewsData data) {
        if (mNewsAdapter != null) {
            // Only the row with this id redraws; the list itself does not change.
            mNewsAdapter.changedNews(data.newsid);
        }
    }

    @Override
    public void OnNewsItemClick(NewsData data) {
        // Stored first, because NewsFragment reads the clicked item when its view is created.
        mViewModel.setClickedNews(data);
        // 显示新闻详情
        MainGlobal.INSTANCE.getMHandler().sendEmptyMessage(MainActivity.MSG_TO_NEWS);
    }

    @Override
    public int getStatusBarColorId() {
        return R.color.colorPrimary;
    }
}
