/*
 * Supplies the community categories and the tag list to the OEMFragment base. getCategorys returns
 * the list from WallzUtils.getCommunitiesCategory called with true and no listener.
 * doGetCategories calls the same method with false and the caller's listener, and ignores any
 * return value.
 */
package mobi.qualeren.oemwallpapers;

import java.util.ArrayList;

import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

public class CommunitiesFragment extends OEMFragment {

	@Override
	public ArrayList<Category> getCategorys() {
		WallzUtils utils = WallzUtils.getInstance(getActivity());
		return utils.getCommunitiesCategory(true,null);
	}
	@Override
	public String[] getTags(){
		try {
			// Falls back to the bundled array_tag_value resource when WallzUtils has no tags. Any
			// exception is printed and the method returns null.
			String[] tags = WallzUtils.getInstance(getActivity()).getTags();
			if(tags==null || tags.length==0){
				return getResources().getStringArray(R.array.array_tag_value);
			}
			return tags;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public void doGetCategories(WallzUtils.OnGetCategory listener) {
		WallzUtils utils = WallzUtils.getInstance(getActivity());
		utils.getCommunitiesCategory(false,listener);
	}
	@Override
	public boolean isHasTag() {
		return false;
	}
	
}
