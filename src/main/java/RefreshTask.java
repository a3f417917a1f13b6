import java.util.TimerTask;

/**
 * Timer task that dismisses the given splash form when it fires.
 */
final class RefreshTask extends TimerTask
{
  private final SplashForm action;

  RefreshTask(SplashForm splashForm)
  {
    this.action = splashForm;
  }

  public final void run() {
    SplashForm.dismissSplash(this.action, true);
  }
}
