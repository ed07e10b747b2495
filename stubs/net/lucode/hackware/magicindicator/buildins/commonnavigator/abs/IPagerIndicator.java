// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): a mark drawn under the selected title;
// a CommonNavigator shows it (when it is a View) over its titles.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
    void onPageSelected(int position);
}
