/*
 * Resolves the path at request index 2 to an item and replies with the URL string that the item
 * produces. The session given at index 1 is looked up first.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.obtained.BaseItem;

import command.Command;

/**
 * 返回此文件或者目录的URL
 */
class GetItemUrlCommand extends Command {
    // 父对象
    final ItemCommands owner;

    GetItemUrlCommand(ItemCommands owner, final String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
        int sessionID = ((Integer) request.getItem(1)).intValue();
        String path = (String) request.getItem(2);

        Session s = owner.session.getSession(sessionID);
        try {
            BaseItem item = ItemModel.getInstance().getItemByPath(new FilePath(path), false);
            // The false argument is passed straight to getUrl, and the reply carries exactly the
            // one value it returns.
            return new ApiMessage(item.getUrl(false));
        } catch (ItemEmptyException ex) {
            // A missing item or an invalid path becomes a CommandException rather than an empty
            // reply, so callers receive an error for unknown paths.
            throw new CommandException(ex);
        } catch (InvalidFileNameException ex) {
            throw new CommandException(ex);
        }
    }
}
