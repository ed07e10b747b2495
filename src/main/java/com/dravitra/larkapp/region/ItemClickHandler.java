/*
 * Callback taking a chosen ChooseCountryActivity.CountryBean, passed as view, and its position.
 */
package com.dravitra.larkapp.region;

interface ItemClickHandler {
    void onItemClick(ChooseCountryActivity.CountryBean view, int position);
}
