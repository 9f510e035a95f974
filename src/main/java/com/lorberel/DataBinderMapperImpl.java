/*
 * Maps inflated layout roots to their generated data-binding classes for the 21 layouts of this
 * module. A static table first turns a layout resource id into a small index. A switch on that
 * index then checks the root view's tag against the expected "layout/<name>_0" string and
 * constructs the matching binding. Ids absent from the table yield null, and the array overload
 * never builds a binding. collectDependencies returns the base adapters library mapper as the
 * single dependency.
 */
package com.lorberel;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorberel.databinding.ActivityAllPagesBindingImpl;
import com.lorberel.databinding.ActivityAppUsingVpnBindingImpl;
import com.lorberel.databinding.ActivityBrowserBindingImpl;
import com.lorberel.databinding.ActivityMainBindingImpl;
import com.lorberel.databinding.ActivityMoreInfoBindingImpl;
import com.lorberel.databinding.ActivityPasscodeBindingImpl;
import com.lorberel.databinding.ActivitySelectProtocolBindingImpl;
import com.lorberel.databinding.ActivitySelectServerBindingImpl;
import com.lorberel.databinding.ActivitySplashBindingImpl;
import com.lorberel.databinding.ActivityTorBrowserBindingImpl;
import com.lorberel.databinding.ActivityTutorialBindingImpl;
import com.lorberel.databinding.ActivityWebViewBindingImpl;
import com.lorberel.databinding.FragmentPurchaseBindingImpl;
import com.lorberel.databinding.FragmentTutorialBindingImpl;
import com.lorberel.databinding.ItemAppUsingVpnBindingImpl;
import com.lorberel.databinding.ItemPuchasePlanInfoBindingImpl;
import com.lorberel.databinding.ListAllPagesBindingImpl;
import com.lorberel.databinding.ListBookmarkBindingImpl;
import com.lorberel.databinding.ListServerCountryBindingImpl;
import com.lorberel.databinding.ListServerHeaderBindingImpl;
import com.lorberel.databinding.ListServerProtocolBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Filled once in the static block below, before any lookup. SparseIntArray.get returns 0 for an
   * absent key, which is why the indices start at 1: the > 0 checks treat a 0 result as a layout
   * this mapper does not handle. The initial capacity of 21 equals the number of entries.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(21);

  static {
    // Each index put here must equal the case label that builds that layout's binding in
    // getDataBinder. Adding a layout needs both a new entry and a matching case, and reusing a
    // number would send one layout to another layout's binding class.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_all_pages, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_app_using_vpn, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_browser, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_more_info, 5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_passcode, 6);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_select_protocol, 7);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_select_server, 8);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash, 9);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tor_browser, 10);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tutorial, 11);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_web_view, 12);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_purchase, 13);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_tutorial, 14);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_app_using_vpn, 15);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_puchase_plan_info, 16);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_all_pages, 17);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_bookmark, 18);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_server_country, 19);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_server_header, 20);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_server_protocol, 21);
      }

  /**
   * Every case either returns a binding or throws, so null comes back only for a layout id that
   * maps to 0. For example, R.layout.activity_main gives 4, and a root whose tag is
   * "layout/activity_main_0" yields an ActivityMainBindingImpl. The same root with any other tag
   * throws IllegalArgumentException naming the tag it received.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked for null before the switch, so a missing tag fails with
      // RuntimeException for every known layout rather than reaching a case.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // equals is called on the literal, so a tag of another type or with other text simply
          // fails the match and falls through to the throw below, the same pattern every case
          // uses.
          if("layout/activity_all_pages_0".equals(tag)) {
            return new ActivityAllPagesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_all_pages is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/activity_app_using_vpn_0".equals(tag)) {
            return new ActivityAppUsingVpnBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_app_using_vpn is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/activity_browser_0".equals(tag)) {
            return new ActivityBrowserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_browser is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/activity_more_info_0".equals(tag)) {
            return new ActivityMoreInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_more_info is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/activity_passcode_0".equals(tag)) {
            return new ActivityPasscodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_passcode is invalid. Received: " + tag);
        }
        case  7: {
          if("layout/activity_select_protocol_0".equals(tag)) {
            return new ActivitySelectProtocolBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_select_protocol is invalid. Received: " + tag);
        }
        case  8: {
          if("layout/activity_select_server_0".equals(tag)) {
            return new ActivitySelectServerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_select_server is invalid. Received: " + tag);
        }
        case  9: {
          if("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  10: {
          if("layout/activity_tor_browser_0".equals(tag)) {
            return new ActivityTorBrowserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tor_browser is invalid. Received: " + tag);
        }
        case  11: {
          if("layout/activity_tutorial_0".equals(tag)) {
            return new ActivityTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tutorial is invalid. Received: " + tag);
        }
        case  12: {
          if("layout/activity_web_view_0".equals(tag)) {
            return new ActivityWebViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_web_view is invalid. Received: " + tag);
        }
        case  13: {
          if("layout/fragment_purchase_0".equals(tag)) {
            return new FragmentPurchaseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_purchase is invalid. Received: " + tag);
        }
        case  14: {
          if("layout/fragment_tutorial_0".equals(tag)) {
            return new FragmentTutorialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tutorial is invalid. Received: " + tag);
        }
        case  15: {
          if("layout/item_app_using_vpn_0".equals(tag)) {
            return new ItemAppUsingVpnBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_app_using_vpn is invalid. Received: " + tag);
        }
        case  16: {
          if("layout/item_puchase_plan_info_0".equals(tag)) {
            return new ItemPuchasePlanInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_puchase_plan_info is invalid. Received: " + tag);
        }
        case  17: {
          if("layout/list_all_pages_0".equals(tag)) {
            return new ListAllPagesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_all_pages is invalid. Received: " + tag);
        }
        case  18: {
          if("layout/list_bookmark_0".equals(tag)) {
            return new ListBookmarkBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_bookmark is invalid. Received: " + tag);
        }
        case  19: {
          if("layout/list_server_country_0".equals(tag)) {
            return new ListServerCountryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_server_country is invalid. Received: " + tag);
        }
        case  20: {
          if("layout/list_server_header_0".equals(tag)) {
            return new ListServerHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_server_header is invalid. Received: " + tag);
        }
        case  21: {
          if("layout/list_server_protocol_0".equals(tag)) {
            return new ListServerProtocolBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_server_protocol is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the table lookup gave 0, since no case lets control fall out of the
    // switch.
    return null;
  }

  /**
   * A null or empty array returns null at once. Otherwise a known layout still requires a non-null
   * tag on the first view, but after that check the method returns null for every layout id.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Builds a new one-element list on each call, holding a fresh instance of the base adapters
   * mapper.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
