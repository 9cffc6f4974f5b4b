// Stand-in for the MES framework's MESFrameProxy (outside code that no registry serves): only the
// transaction manager that the dispatchers call. There is no database here.
package kr.co.mesframe;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MESFrameProxy {
	private static final TxManager txManager = new TxManager();

	public static TxManager getTxManager() {
		return txManager;
	}

	/** A plain transaction per thread that logs each step and keeps the steps since begin(). */
	public static class TxManager {
		private static final Logger logger = LoggerFactory.getLogger(TxManager.class);
		private final ThreadLocal<List<String>> steps = ThreadLocal.withInitial(ArrayList::new);

		public void begin() {
			steps.get().clear();
			step("begin");
		}

		public void lastCommitForce() {
			step("commit");
		}

		public void lastRollbackForce() {
			step("rollback");
		}

		public List<String> getSteps() {
			return steps.get();
		}

		private void step(String name) {
			logger.info("transaction {}", name);
			steps.get().add(name);
		}
	}
}
