/*
 * Posted by BTLib's handler when a command times out, it reports response code 0x04 with
 * RESPONSE[4]'s text for the current action.
 */
package mpay.sdk.lib;

import mpay.sdk.lib.util.Commands;
import mpay.sdk.lib.util.Util;

final class BTTimeoutResponse implements Runnable{
	private BTLib btLib=null;
	BTTimeoutResponse(BTLib btlib) {
		btLib=btlib;
	}
			
	@Override
	public final void run() {
		btLib.cmdCall.onSMP_Response(Util.hexToInt("04"),
				Commands.RESPONSE[4].split(";")[1], btLib.currentAction);
	}
}
