/*
 * At workbench startup, schedules a StartupJob at decorate priority, the lowest, so it runs behind
 * other pending jobs.
 */
package com.velrator.tools.smartmanual.discovery;

import com.velrator.tools.smartmanual.discovery.internal.StartupJob;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;

public class DiscoveryStartup implements IStartup
{

  @Override
  public void earlyStartup ()
  {
    StartupJob job = new StartupJob();
    job.setPriority(Job.DECORATE);
    job.schedule();
  }

}
