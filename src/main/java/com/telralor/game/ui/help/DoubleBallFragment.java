/*
 * Lets the user pick six of 33 red balls and one of 16 blue balls in two grids, then returns the
 * picks to the calling activity. The chosen numbers are kept 1-based in two lists, and the grid
 * adapters are given those same lists. Tapping a ball toggles it, the two random buttons refill a
 * list and redraw its grid, and each change shows a hint toast about what is still missing. The
 * done button accepts only exactly six red and one blue, packs them into the result intent and
 * finishes the activity. Two contact texts are copied to the clipboard when tapped.
 */
package com.telralor.game.ui.help;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.ui.action.NeedToKnownFragment;
import com.telralor.game.ui.component.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DoubleBallFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * The result extra holds both parts joined by " | ", for example "3,7,12,18,25,33 | 9".
     */
    public static String EXTRA_RESULT = "DoubleBallFragment_Key";
    /**
     * Holds only the comma-separated red numbers, such as "3,7,12,18,25,33".
     */
    public static String EXTRA_RED_RESULT = "DoubleBallFragment_Key_Red";

    private View rootView;

    private TextView weixinText;
    private TextView qqText;
    private BallAdapter redAdapter;
    private BallAdapter blueAdapter;
    /**
     * Ball numbers run from 1, in the order they were picked; grid position p stands for ball p +
     * 1.
     */
    private List<Integer> selectedRedBalls;
    private List<Integer> selectedBlueBalls;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_double_ball, container, false);
        initTitleBar();
        bindViews();

        return rootView;
    }

    private void bindViews() {
        weixinText = rootView.findViewById(R.id.tv_weiXin);
        qqText = rootView.findViewById(R.id.tv_qq);
        weixinText.setOnClickListener(this);
        qqText.setOnClickListener(this);

        TextView btnRandomRed = rootView.findViewById(R.id.tv_random_red);
        TextView btnRandomBlue = rootView.findViewById(R.id.tv_random_blue);
        btnRandomRed.setOnClickListener(this);
        btnRandomBlue.setOnClickListener(this);

        MyGridView redGridView = rootView.findViewById(R.id.ii_ssq_red_number_container);
        GridView blueGridView = rootView.findViewById(R.id.ii_ssq_blue_number_container);

        selectedRedBalls = new ArrayList<Integer>();
        selectedBlueBalls = new ArrayList<Integer>();

        // The adapters receive these same list objects, so notifyDataSetChanged after a change to
        // a list redraws its grid.
        redAdapter = new BallAdapter(getActivity(), 33, selectedRedBalls, R.drawable.id_redball);
        blueAdapter = new BallAdapter(getActivity(), 16, selectedBlueBalls, R.drawable.id_blueball);
        redGridView.setAdapter(redAdapter);
        blueGridView.setAdapter(blueAdapter);

        redGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ball 1. A ball not yet chosen is highlighted, shaken and added; a
                // chosen ball is reset to the default drawable and removed.
                if (!selectedRedBalls.contains(position + 1)) {
                    view.setBackgroundResource(R.drawable.id_redball);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.ia_ball_shake);
                    view.startAnimation(animation);
                    selectedRedBalls.add(position + 1);
                } else {
                    view.setBackgroundResource(R.drawable.id_defalut_ball);
                    // Integer.valueOf makes this remove(Object), which removes ball 6 by value;
                    // remove(int) with 6 would instead remove the seventh element of the list.
                    selectedRedBalls.remove(Integer.valueOf(position + 1));
                }
                showSelectionHint();
            }
        });
        blueGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!selectedBlueBalls.contains(position + 1)) {
                    view.setBackgroundResource(R.drawable.id_blueball);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.ia_ball_shake);
                    view.startAnimation(animation);
                    selectedBlueBalls.add(position + 1);
                } else {
                    view.setBackgroundResource(R.drawable.id_defalut_ball);
                    selectedBlueBalls.remove(Integer.valueOf(position + 1));
                }
                showSelectionHint();
            }
        });

        View complete = rootView.findViewById(R.id.tv_sucess);
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both counts must be exact here; the taps themselves allow any number of balls to
                // be chosen.
                if (selectedRedBalls.size() != 6) {
                    ToastUtil.show(getActivity(), "只能选择六个红球");
                    return;
                }
                if (selectedBlueBalls.size() != 1) {
                    ToastUtil.show(getActivity(), "只能选择一个蓝球");
                    return;
                }

                StringBuffer redStringBuffer = new StringBuffer();
                for (int i = 0; i < selectedRedBalls.size(); i++) {
                    redStringBuffer.append(selectedRedBalls.get(i));
                    redStringBuffer.append(",");
                }
                // Drops the trailing comma: [3, 12, 20] builds "3,12,20," and becomes "3,12,20".
                // The count checks above make sure the buffer is never empty.
                String redLottery = redStringBuffer.substring(0, redStringBuffer.length() - 1);

                StringBuffer blueStringBuffer = new StringBuffer();
                for (int i = 0; i < selectedBlueBalls.size(); i++) {
                    blueStringBuffer.append(selectedBlueBalls.get(i));
                    blueStringBuffer.append(",");
                }
                String blueLottery = blueStringBuffer.substring(0, blueStringBuffer.length() - 1);

                String result = redLottery + " | " + blueLottery;
                Intent data = new Intent();
                data.putExtra(EXTRA_RESULT, result);
                data.putExtra(EXTRA_RED_RESULT, redLottery);
                // RESULT_OK together with the intent reaches the activity that started this screen
                // for a result.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
    }

    /**
     * Checks red first, then blue, and shows at most one toast. With four reds chosen it asks for
     * 2 more reds and says nothing about blue; with six reds and two blues it says only one blue
     * is allowed.
     */
    private void showSelectionHint() {
        if (selectedRedBalls.size() < 6) {
            String hint = "您还需要选择" + (6 - selectedRedBalls.size()) + "个红球";
            ToastUtil.show(getActivity(), hint);
            return;
        }
        if (selectedRedBalls.size() > 6) {
            ToastUtil.show(getActivity(), "只能选择六个红球");
            return;
        }
        if (selectedBlueBalls.size() == 0) {
            ToastUtil.show(getActivity(), "您还需要选择1个蓝球");
            return;
        } else if (selectedBlueBalls.size() > 1) {
            ToastUtil.show(getActivity(), "只能选择一个蓝球");
        }
    }

    private void initTitleBar() {
        ActionBarHelper titleBar = new ActionBarHelper(getActivity());
        titleBar.setTitle("自选福利");
        titleBar.setLeftButton(R.drawable.common_title_back_normal, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        titleBar.setRightButtonVisible(true);
        titleBar.setRightButton("玩家须知", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = NeedToKnownFragment.class.getName();
                CommonFragmentActivity.startFragment(getActivity(), name);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A new Random is made on every click, including the clicks that only copy text.
        Random random = new Random();
        switch (v.getId()) {
            case R.id.tv_weiXin:
                copyToClipboard(weixinText.getText().toString());
                break;
            case R.id.tv_qq:
                copyToClipboard(qqText.getText().toString());
                break;
            case R.id.tv_random_red:
                selectedRedBalls.clear();
                // Draws until six distinct numbers in 1..33 are held; a repeated draw is discarded
                // and drawn again.
                while (selectedRedBalls.size() < 6) {
                    int item = random.nextInt(33) + 1;
                    if (!selectedRedBalls.contains(item)) {
                        selectedRedBalls.add(item);
                    }
                }
                redAdapter.notifyDataSetChanged();
                showSelectionHint();
                break;
            case R.id.tv_random_blue:
                selectedBlueBalls.clear();
                // nextInt(16) returns 0..15, so the blue ball is 1..16.
                int blueItem = random.nextInt(16) + 1;
                selectedBlueBalls.add(blueItem);
                blueAdapter.notifyDataSetChanged();
                showSelectionHint();
                break;
        }
    }

    private void copyToClipboard(String content) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(content);

        ToastUtil.show(getActivity(), "已复制到剪切板");
    }

    @Override
    public void onRefresh(int whichGame) {

    }
}
