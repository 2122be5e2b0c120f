/*
 * Static helpers that each forward one platform call on the object passed in: setting a window's
 * display cutout mode, or finishing a job and reading the Application or Context of a
 * SystemJobService.
 */
package androidx.transition;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.Context;
import android.view.WindowManager;

import androidx.work.impl.background.systemjob.SystemJobService;

public final /* synthetic */ class ViewUtilsApi22$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ void m(WindowManager.LayoutParams layoutParams, int i) {
        layoutParams.layoutInDisplayCutoutMode = i;
    }

    /**
     * The boolean goes to jobFinished as its reschedule flag.
     */
    public static /* synthetic */ void m(SystemJobService systemJobService, JobParameters jobParameters, boolean z) {
        systemJobService.jobFinished(jobParameters, z);
    }

    public static /* synthetic */ Application m(SystemJobService systemJobService) {
        return systemJobService.getApplication();
    }

    /**
     * Named m_2 because its parameter list matches the Application overload above.
     */
    public static /* synthetic */ Context m_2(SystemJobService systemJobService) {
        return systemJobService.getApplicationContext();
    }
}
