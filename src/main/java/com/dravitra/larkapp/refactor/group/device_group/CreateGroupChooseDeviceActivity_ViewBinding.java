/*
 * Assigns CreateGroupChooseDeviceActivity's bound view fields from views found by id under a root
 * view, and routes clicks on tv_right to handleNext. The one-argument constructor takes the
 * activity's decor view as the root, so it needs the content view to be set first. unbind clears
 * every bound field and the click listener, and may run only once.
 */
package com.dravitra.larkapp.refactor.group.device_group;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.CustomListView;

public class CreateGroupChooseDeviceActivity_ViewBinding implements Unbinder {
  private CreateGroupChooseDeviceActivity target;

  /**
   * This view is kept in its own field because unbind nulls target.tvRight before it removes the
   * click listener.
   */
  private View tvRightView;

  @UiThread
  public CreateGroupChooseDeviceActivity_ViewBinding(CreateGroupChooseDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateGroupChooseDeviceActivity_ViewBinding(final CreateGroupChooseDeviceActivity target,
                                                     View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error that names the field if the id is absent or the
    // view has another type.
    target.listViewOwned = Utils.findRequiredViewAsType(source, R.id.recycler_view1, "field 'listViewOwned'", CustomListView.class);
    target.listViewShared = Utils.findRequiredViewAsType(source, R.id.recycler_view2, "field 'listViewShared'", CustomListView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view_list, "field 'scrollView'", ScrollView.class);
    target.llGroupNoDevices = Utils.findRequiredViewAsType(source, R.id.ll_goup_no_devices, "field 'llGroupNoDevices'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'handleNext'");
    target.tvRight = Utils.castView(view, R.id.tv_right, "field 'tvRight'", TextView.class);
    tvRightView = view;
    // The debouncing listener filters rapid repeat taps, so one burst of clicks calls handleNext
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleNext();
      }
    });
    target.tvReceivedSharedDevices = Utils.findRequiredViewAsType(source, R.id.tv_received_shared_devices, "field 'tvReceivedSharedDevices'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateGroupChooseDeviceActivity target = this.target;
    // A second call fails here because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewOwned = null;
    target.listViewShared = null;
    target.scrollView = null;
    target.llGroupNoDevices = null;
    target.tvRight = null;
    target.tvReceivedSharedDevices = null;
    target.tvTitle = null;

    tvRightView.setOnClickListener(null);
    tvRightView = null;
  }
}
