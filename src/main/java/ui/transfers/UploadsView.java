/*
 * Status page that renders upload manager jobs as HTML: the item from takeItem as the current
 * upload, then the pending list or a zero.
 */
package ui.transfers;

import app.job.AbstractJob2;

import services.ServiceLocator;

import status.page.HtmlPage;

import java.util.ArrayList;
import java.util.Iterator;

public class UploadsView extends HtmlPage
{
    public UploadsView()
    {
        super("Uploads");
    }

    @Override
    public String getContent()
    {
        String strContent = "";
        // A null from takeItem omits the current-upload paragraph entirely.
        AbstractJob2 job = ServiceLocator.getUploadManager().takeItem();
        if (job != null)
        {
            strContent += "<p><strong>Current upload:</strong> " + job.getName() + ", " + job.getProgressText() + "</p>";
        }
        String preContent = strContent;

        strContent = "<p><strong>Pending Uploads:</strong> ";

        ArrayList<AbstractJob2> list = ServiceLocator.getUploadManager().getPendingJobs();
        // Two pending jobs, for example, give a closed header paragraph followed by a ul with two
        // li entries.
        if (list.size() > 0)
        {
            strContent += "</p><ul>";
            for (Iterator<AbstractJob2> it = list.iterator(); it.hasNext();)
            {
                job = it.next();
                strContent += "<li>" + job.getName() + ", " + job.getProgressText() + "</li>";
            }
            strContent += "</ul>";
        }
        else
        {
            strContent += "0</p>";
        }

        return (preContent + strContent);
    }
}
