package mpay.sdk.lib;

/**
 * Dequeues and runs one command at a time; nothing is removed unless sending is already
 * set.
 */
final class CommandQueueRunner
  implements Runnable
{
  private CommonLib lib;

  CommandQueueRunner(CommonLib commonLib)
  {
    this.lib = commonLib;
  }

  @Override
  public final void run()
  {
    try
    {
      Command command;
      synchronized (this.lib.queueLock)
      {
        if ((!this.lib.sending) || (this.lib.commandQueue.isEmpty()))
        {
          this.lib.sending = false;
          return;
        }
        this.lib.sending = true;
        command = (Command)this.lib.commandQueue.remove(0);
      }
      command.execute();
      return;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      // Clears the flag so a failed command does not leave the queue blocked as busy.
      this.lib.sending = false;
    }
  }
}
