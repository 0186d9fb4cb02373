/*
 * Status page that renders the transfer pool's current download and its pending downloads as HTML
 * text.
 */
package ui.transfers;

import app.job.AbstractJob2;

import services.ServiceLocator;

import status.page.HtmlPage;

import java.util.ArrayList;
import java.util.Iterator;

public class DownloadsView extends HtmlPage
{
    public DownloadsView()
    {
        super("Downloads");
    }

    @Override
    public String getContent()
    {
        String strContent = "";
        AbstractJob2 job = ServiceLocator.getContentService().getTransferPool().getCurrentDownload();
        if (job != null)
        {
            strContent += "<p><strong>Current Download:</strong> " + job.getName() + ", " +
                    job.getProgressText() + "</p>";
        }
        // The current-download paragraph, if there is one, is kept in preContent so it comes first
        // in the result.
        String preContent = strContent;
        strContent = "<p><strong>Pending Downloads:</strong> ";

        ArrayList<AbstractJob2> list = ServiceLocator.getContentService().getTransferPool().getPendingJobs();
        // An empty list yields "Pending Downloads: 0" inside a single paragraph. Otherwise the
        // paragraph is closed and each pending job becomes a list item with its name and progress
        // text.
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
