/*
 * A TimerTask whose constructor decides the action: it scrolls and repaints a QuizCanvas, marks an
 * HttpPostThread failed, or signals a QuizCanvas that its answer is ready.
 */
package com.obrorex.client.real;

import java.util.TimerTask;

final class RefreshTask
  extends TimerTask
{
  private HttpPostThread worker;
  private QuizCanvas screen;
  private int kind;
  
  RefreshTask(HttpPostThread worker)
  {
    this.worker = worker;
  }
  
  RefreshTask(QuizCanvas screen, int kind)
  {
    this.screen = screen;
    this.kind = kind;
  }
  
  public final void run()
  {
    if ((this.screen != null) && (this.kind == 0))
    {
      this.screen.scroll();
      this.screen.repaint();
    }
    else if (this.worker != null)
    {
      this.worker.markFailed();
    }
    else if (this.kind > 0)
    {
      this.screen.onAnswerReady();
    }
  }
}
