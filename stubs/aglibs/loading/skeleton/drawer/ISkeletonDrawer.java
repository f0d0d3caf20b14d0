// Stand-in for AGSkeletonLoading's ISkeletonDrawer (jitpack only, not served here).
package aglibs.loading.skeleton.drawer;

public interface ISkeletonDrawer {
    void stopLoading();
}
