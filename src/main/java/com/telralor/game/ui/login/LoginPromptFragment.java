/*
 * A login prompt screen: tapping the login_prompt view opens LoginActivity, passing along the host
 * activity and this fragment.
 */
package com.telralor.game.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.dd.R;
import com.telralor.game.roots.FragmentRoot;

import org.apache.log4j.Logger;

public class LoginPromptFragment extends FragmentRoot {

    private static final Logger logger = Logger.getLogger(LoginPromptFragment.class);

    public LoginPromptFragment() {
        // The class logger is handed to FragmentRoot through the constructor, so each instance
        // reuses the one static logger.
        super(logger);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_prompt_fgt, container, false);
        view.findViewById(R.id.login_prompt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });
        return view;
    }

    @Override
    public void onRefresh(int id) {

    }

    private void openLogin() {
        LoginActivity.start(getActivity(), this);
    }
}
