package com.torbeto.mobile.ezuc;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
