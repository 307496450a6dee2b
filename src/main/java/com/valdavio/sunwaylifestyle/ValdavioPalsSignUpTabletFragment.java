package com.valdavio.sunwaylifestyle;

/**
 * The sign-up page on the tablet host, which is a MainActivity too.
 */
public class ValdavioPalsSignUpTabletFragment extends ValdavioPalsSignUpFragment {
}
