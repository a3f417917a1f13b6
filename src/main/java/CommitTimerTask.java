/*
 * Timer task that, unless auto-commit is off, moves the canvas's pending letter into its pinyin
 * input and marks it committed.
 */
import java.util.TimerTask;

final class CommitTimerTask extends TimerTask {
	private final PinyinCanvas owner;

	CommitTimerTask(PinyinCanvas owner) {
		this.owner = owner;
	}

	public final void run() {
		if (owner.autoCommit) {
			owner.pinyinInput += owner.currentLetter;
			owner.currentLetter = "";
			owner.pendingCommit = true;
		}
	}
}
