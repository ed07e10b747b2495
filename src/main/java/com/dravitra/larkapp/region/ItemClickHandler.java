/*
 * Callback taking a chosen ChooseCountryActivity.CountryBean and the index of its region code.
 */
package com.dravitra.larkapp.region;

interface ItemClickHandler {
    void onItemClick(ChooseCountryActivity.CountryBean countryBean, int index);
}
