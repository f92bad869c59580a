package com.belritix.ui.camera;

import com.belritix.smartlib.fragments.dashboard.camera.DashboardCameraFragment;

/**
 * The drawer's CAMERA screen: the site's cameras as DashboardCameraFragment lists them (thumbnails,
 * edit, remove, sort, add, search; a tap opens CameraDetails).
 */
public class CameraPagerDialog extends DashboardCameraFragment {
}
