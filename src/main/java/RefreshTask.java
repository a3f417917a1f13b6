/*
 * Timer task that, when run, calls stopSplash(true) on its splash form.
 */
import java.util.TimerTask;

final class RefreshTask extends TimerTask
{
  private final SplashForm splashForm;

  RefreshTask(SplashForm splashForm)
  {
    this.splashForm = splashForm;
  }

  public final void run() {
    this.splashForm.stopSplash(true);
  }
}
