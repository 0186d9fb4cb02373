/*
 * Maps numeric type codes to new instances of serializable classes for TypeRegistry. register
 * installs two instances of this mapping under the shorts 0 and 1000. createType answers a code by
 * building the matching class with its no-argument constructor, and returns null for a code that
 * has no case. The mapping holds no state, so every instance and every call give the same result
 * for the same code. Several simple class names exist in more than one imported package, so some
 * cases use a fully qualified name. When reading a case, check whether its name comes from an
 * import or is written out in full.
 */
package app.registry;

import app.access2.Group;
import app.access2.Group2;
import app.access2.GroupKeyring;
import app.access2.KeyBlock;
import app.access2.PageIndex;
import app.access2.PagedElementList;
import app.access2.ElementAccessRecord;

import app.access.AllFriendsElement;
import app.access.ElementReference;
import app.access.FriendsCategory;
import app.access.PasswordCategory;

import app.element2.ElementGroup;
import app.element2.ElementRecordMap;
import app.element2.Comment;
import app.element2.StatsElement;
import app.element2.ThumbnailElement;
import app.element2.ScoreEntryList;

import app.relation.RelationAddTransaction;
import app.relation.ElementNameLookupTransaction;
import app.relation.RelationBatchTransaction;
import app.relation.DataKeyStateTransaction;
import app.relation.UserCreationTransaction;
import app.relation.AddStructureFieldTransaction;
import app.relation.KeyBytesUpdate;
import app.relation.LoginTransaction;
import app.relation.ElementUpdate;
import app.relation.ClearanceRemoval;
import app.relation.ClearanceChange;
import app.relation.ListAppend;
import app.relation.EnableFlagToggle;
import app.relation.SessionLock;
import app.relation.FieldUpdate;

import app.transaction4.ApiItemBindTransaction;
import app.transaction4.BooleanSetTransaction;
import app.transaction4.BulkKeyTransaction;
import app.transaction4.ListTransaction;
import app.transaction4.ProfileNameTransaction;
import app.transaction4.RenameTransaction;
import app.transaction4.RenameLinkTransaction;
import app.transaction4.ToggleTransaction;
import app.transaction4.ReloadTransaction;
import app.transaction4.SetCommentTransaction;
import app.transaction4.SetKeyListTransaction;
import app.transaction4.RenameTransaction2;
import app.transaction4.KeyCollector;
import app.transaction4.SetValueTransaction;
import app.transaction4.SetDescriptionTransaction;
import app.transaction4.ElementRelationTransaction;
import app.transaction4.SetAnchorTransaction;
import app.transaction4.FileTransaction;
import app.transaction4.ObjectTransaction;
import app.transaction4.StatusUpdateTransaction;

import app.ops.KeyAssignTransaction;
import app.ops.ElementRemovalTransaction;
import app.ops.RemoveFromSetTransaction;
import app.ops.AddToListTransaction;
import app.ops.SetKeyAccessTransaction;
import app.ops.LinkElementOp;
import app.ops.CreateEntryOp;
import app.ops.PropagateOp;

import app.transaction2.LeaveGroupTransaction;
import app.transaction2.ChangeRoleTransaction;
import app.transaction2.SetGroupAccessTransaction;
import app.transaction2.RemoveKeysTransaction;
import app.transaction2.GroupTargetTransaction;
import app.transaction2.RefreshGroupTransaction;
import app.transaction2.RemoveMembersTransaction;
import app.transaction2.UpdateKeyTransaction;
import app.transaction2.AddMemberTransaction;

import app.elements.ShareTransaction;
import app.elements.AccessUpdateTransaction;
import app.elements.ReshareTransaction;
import app.elements.SetOpenTransaction;
import app.elements.ShareFinalizeTransaction;
import app.elements.CreateElementTransaction;
import app.elements.MemberAddTransaction;
import app.elements.GroupInviteTransaction;
import app.elements.SetGroupOpenTransaction;
import app.elements.MemberListTransaction;
import app.elements.GroupCountsTransaction;
import app.elements.IndexTransaction;
import app.elements.GroupRepairTransaction;
import app.elements.GroupSetupTransaction;
import app.elements.LockTransaction;
import app.elements.ConfirmMembersTransaction;
import app.elements.RelationRefreshTransaction;
import app.elements.InviteMembersTransaction;
import app.elements.RelationUpdateTransaction;

import app.element.FileElement;
import app.element.FolderElement2;
import app.element.UserElement;
import app.element.GroupElement;
import app.element.FavoritesElement;
import app.element.FolderElement;
import app.element.Machine;
import app.element.Trash;
import app.element.Backups;

import app.protocol.SignedRequestMessage;
import app.protocol.SignedAckMessage;
import app.protocol.SignedStatusMessage;
import app.protocol.SignedQueryMessage;
import app.protocol.SignedKeyMessage;
import app.protocol.ElementKeyMessage;

import app.transactions.ElementBatchTransaction;
import app.transactions.CreateGroupTransaction;
import app.transactions.AddLinksTransaction;
import app.transactions.MultiTargetTransaction;
import app.transactions.AddFileTransaction;
import app.transactions.DirectoryUpdateTransaction;
import app.transactions.PostItemsTransaction;
import app.transactions.AddLinksTransaction2;
import app.transactions.DeleteItemsTransaction;
import app.transactions.CreateFolderTransaction;
import app.transactions.ReplaceItemsTransaction;
import app.transactions.BatchCreateTransaction;
import app.transactions.CreateFileTransaction;
import app.transactions.SetBackupIntervalTransaction;
import app.transactions.SetPermissionsTransaction;
import app.transactions.DeleteElementsTransaction;
import app.transactions.SetDateTransaction;
import app.transactions.GrantAccessTransaction;
import app.transactions.AbortTransaction;
import app.transactions.CopyElementsTransaction;

import app.move.MoveElementTransaction;
import app.move.PublicAccessTransaction;

import app.messages2.KeyListMessage;
import app.messages2.NotificationBatchMessage;
import app.messages2.SharedKeysMessage;
import app.messages2.KeyRelationsMessage;

import app.protocol.messages3.PeerInfoMessage;
import app.protocol.messages3.UploadsMessage;

import app.upload.KeyOffsetList;

import app.sync.BlockListMessage;
import app.sync.UserMessage;
import app.sync.DeviceRecord;
import app.sync.GroupInfo;

import app.content.FileNode;

import app.recent.RecentDownload;
import app.recent.RecentDownloadList;

import app.job.JobStatus;

import app.cache.ChunkedFile;

import resource.FileResource;
import resource.NamedFileResource;
import resource.UrlResource;
import resource.TimedByteArrayResource;
import resource.NamedByteArrayResource;

import protocol.messages.LoginRequest;
import protocol.messages.LoginReply;

import account.TextPayload;

import paypal.PaypalPayment;
import paypal.PaypalTransactionId;

import transaction3.IdentityRelationMessage;
import transaction3.PendingChangesMessage;
import transaction3.CommitResult;

import app.identity.rpc.CredentialsPacket;
import app.identity.rpc.ParameterMapPacket;
import app.identity.rpc.ElementAclUpdate;

import app.permission.SignedResult;
import app.permission.DirectoryAccessTransaction;

import app.element4.ElementMap;

import files.ElementEntry;
import files.SessionInfo;
import files.NamedElementKey;
import files.FolderDescription;
import files.ShareRequest;
import files.ElementIndex;
import files.NamedKeyPath;
import files.ChangeSet;
import files.FileMetadata;
import files.NodeListMessage;
import files.CountedFlagMessage;
import files.FileListMessage;

import transactions.DeprecatedTransaction;
import transactions.ContentChangeTransaction;
import transactions.ElementSignTransaction;
import transactions.CommentTransaction;
import transactions.LocalFileTask;
import edits.ProtectedFileTransaction;
import edits.FileTransactionOp;
import edits.ElementMetadataTransaction;

import keylinks.FileKeyLinks;
import keylinks.PublicFolderKeyLinks;
import keylinks.FolderKeyLinks;
import keylinks.RootKeyLinks;
import keylinks.LinkKeyLinks;
import keylinks.KeyLinksEntry;
import keylinks.GroupContentInfo;

import segments.SegmentRecord;

import com.lanladex.domain.meta.elements.structure.fields.CipherProbe;
import com.lanladex.domain.meta.elements.structure.fields.FriendInvitation;
import com.lanladex.domain.meta.elements.structure.fields.BoundedRecordList;
import com.lanladex.domain.meta.elements.structure.fields.CampusNewsSource;
import com.lanladex.domain.meta.elements.structure.fields.ScheduledBackup;
import com.lanladex.domain.meta.elements.structure.fields.PathRuleFilter;
import com.lanladex.domain.meta.transactions.targetfinder.SubfolderFinder;
import com.lanladex.domain.meta.transactions.helper.TransactionDataMessage;
import com.lanladex.domain.identity.users.UserAccount;
import com.lanladex.domain.identity.users.UserProfile;
import com.lanladex.domain.identity.users.LocalCredentials;
import com.lanladex.domain.identity.users.Purchase;
import com.lanladex.domain.identity.users.BonusPurchase;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.identity.relation.PendingList;
import com.lanladex.domain.identity.relation.RelationData;
import com.lanladex.domain.identity.services.score.UserScores;
import com.lanladex.domain.identity.services.score.ElementScore;
import com.lanladex.domain.content.remote.download.job.ReactiveBandwidthControl;

import com.lanladex.common.compiler.serialization.TypeRegistry;
import com.lanladex.common.compiler.serialization.SerialObject;

public class SerializerRegistry extends TypeRegistry {

    /**
     * Registers two separate SerializerRegistry objects with TypeRegistry, one paired with 0 and
     * one with 1000. Whatever TypeRegistry does with that short, both objects resolve every code
     * to the same class. Calling this method again repeats both registrations, and the effect of
     * that depends on TypeRegistry.
     */
    public static void register() {
        TypeRegistry.register(new SerializerRegistry(), (short) 0);
        // This is a second new instance, not the one above; since createType reads no fields,
        // either instance gives the same answers.
        TypeRegistry.register(new SerializerRegistry(), (short) 1000);
    }

    /**
     * Builds a new object on each call, so two lookups never share an instance. Any code without a
     * case returns null, and callers must handle it. That includes negative shorts, 0, and gaps
     * such as 6 to 8, 30 to 50 and 223 to 299. Example: createType((short) 25) returns a new
     * FolderElement, while createType((short) 24) returns null.
     */
    @Override
    public SerialObject createType(short type) {
        switch (type) {
            // Codes 1 to 5 run without gaps, and 6 to 8 have no case. FolderElement2 at 2 and
            // FolderElement at 25 are different classes from the same package.
            case 1: return new FileElement();
            case 2: return new FolderElement2();
            case 3: return new UserElement();
            case 4: return new GroupElement();
            // Written in full as app.access2.GroupElement; code 4 builds the GroupElement imported
            // from app.element. Swapping the two would change which class code 5 yields.
            case 5: return new app.access2.GroupElement();
            // Codes 9 to 13 follow without gaps. Code 14 is unassigned, and 16, 17 and 19 to 24
            // are skipped around 15 and 18.
            case 9: return new FriendsCategory();
            case 10: return new PasswordCategory();
            case 11: return new Comment();
            case 12: return new ThumbnailElement();
            case 13: return new FileNode();
            case 15: return new FavoritesElement();
            case 18: return new ElementGroup();
            // Codes 25 to 29 form a contiguous run, after which nothing is assigned until 51.
            case 25: return new FolderElement();
            case 26: return new Machine();
            case 27: return new Trash();
            case 28: return new ElementRecordMap();
            case 29: return new Backups();
            // Codes 51 to 59 are contiguous, and 60 is skipped before 61.
            case 51: return new RootKeyLinks();
            case 52: return new FolderKeyLinks();
            case 53: return new PublicFolderKeyLinks();
            case 54: return new FileKeyLinks();
            case 55: return new LinkKeyLinks();
            case 56: return new KeyLinksEntry();
            case 57: return new GroupContentInfo();
            case 58: return new CipherProbe();
            case 59: return new ElementMap();
            case 61: return new AllFriendsElement();
            case 62: return new ElementReference();
            // Codes 63 and 65 build Group2 and Group, both from app.access2; 64 has no case.
            case 63: return new Group2();
            case 65: return new Group();
            case 66: return new PageIndex();
            case 67: return new KeyBlock();
            // Code 70 stands alone: 71 returns null, and 72 to 77 continue the run.
            case 70: return new SignedRequestMessage();
            case 72: return new SignedStatusMessage();
            case 73: return new SignedKeyMessage();
            case 74: return new SignedQueryMessage();
            case 75: return new SignedAckMessage();
            case 76: return new SignedResult();
            case 77: return new ElementKeyMessage();
            // Codes 80 to 82 are followed by a gap at 83 and 84, then 85 and 86.
            case 80: return new FriendInvitation();
            case 81: return new TextPayload();
            case 82: return new UserMessage();
            case 85: return new CredentialsPacket();
            case 86: return new ParameterMapPacket();
            // Code 98 has no neighbours: 87 to 97 and 99 are unassigned.
            case 98: return new SubfolderFinder();
            // Code 100 starts the block that runs to 222. It has holes at 101, 115, 117, 126, 130,
            // 132, 144, 152, 155, 166, 169, 174 and 202 to 209, and each of those returns null.
            case 100: return new UserCreationTransaction();
            case 102: return new LoginTransaction();
            case 103: return new SetCommentTransaction();
            case 104: return new ProtectedFileTransaction();
            case 105: return new MultiTargetTransaction();
            case 106: return new AddStructureFieldTransaction();
            // RenameTransaction2 here and RenameTransaction at 149 are separate classes from
            // app.transaction4.
            case 107: return new RenameTransaction2();
            case 108: return new SetDescriptionTransaction();
            case 109: return new ObjectTransaction();
            case 110: return new PropagateOp();
            case 111: return new SetValueTransaction();
            case 112: return new ContentChangeTransaction();
            case 113: return new CreateFolderTransaction();
            case 114: return new MoveElementTransaction();
            case 116: return new AddFileTransaction();
            case 118: return new ReplaceItemsTransaction();
            case 119: return new BulkKeyTransaction();
            // RelationAddTransaction is built again under 182. Both codes construct the same
            // class, so the object's type alone does not show which code produced it.
            case 120: return new RelationAddTransaction();
            case 121: return new AddToListTransaction();
            case 122: return new RemoveFromSetTransaction();
            case 123: return new ElementRemovalTransaction();
            case 124: return new SetAnchorTransaction();
            case 125: return new DeprecatedTransaction();
            case 127: return new AddLinksTransaction2();
            case 128: return new AddLinksTransaction();
            case 129: return new RenameLinkTransaction();
            case 131: return new UpdateKeyTransaction();
            case 133: return new RemoveMembersTransaction();
            case 134: return new CreateFileTransaction();
            case 135: return new BatchCreateTransaction();
            case 136: return new RemoveKeysTransaction();
            case 137: return new ChangeRoleTransaction();
            case 138: return new SetGroupAccessTransaction();
            case 139: return new AddMemberTransaction();
            case 140: return new GroupSetupTransaction();
            case 141: return new LeaveGroupTransaction();
            case 142: return new GroupTargetTransaction();
            case 143: return new SetOpenTransaction();
            // Codes 145 to 151 run without gaps after the hole at 144.
            case 145: return new ClearanceRemoval();
            case 146: return new ProfileNameTransaction();
            case 147: return new StatusUpdateTransaction();
            case 148: return new AbortTransaction();
            case 149: return new RenameTransaction();
            case 150: return new DeleteItemsTransaction();
            case 151: return new KeyBytesUpdate();
            case 153: return new LocalFileTask();
            case 154: return new ElementUpdate();
            case 156: return new ElementSignTransaction();
            case 157: return new CommentTransaction();
            case 158: return new SetPermissionsTransaction();
            case 159: return new DirectoryAccessTransaction();
            case 160: return new RefreshGroupTransaction();
            case 161: return new FileTransactionOp();
            case 162: return new ToggleTransaction();
            case 163: return new CopyElementsTransaction();
            case 164: return new ReloadTransaction();
            // Codes 156 to 165 are contiguous; 166 has no case.
            case 165: return new CreateGroupTransaction();
            case 167: return new PostItemsTransaction();
            case 168: return new ElementRelationTransaction();
            case 170: return new ReshareTransaction();
            case 171: return new GroupInviteTransaction();
            case 172: return new MemberAddTransaction();
            case 173: return new CreateElementTransaction();
            case 175: return new InviteMembersTransaction();
            case 176: return new ConfirmMembersTransaction();
            case 177: return new ShareFinalizeTransaction();
            case 178: return new ShareTransaction();
            case 179: return new SetGroupOpenTransaction();
            // This AccessUpdateTransaction resolves to the app.elements import. Code 211 builds
            // the app.permission class with the same simple name.
            case 180: return new AccessUpdateTransaction();
            case 181: return new IndexTransaction();
            // Same class as code 120, not a separate variant.
            case 182: return new RelationAddTransaction();
            case 183: return new RelationBatchTransaction();
            // Written in full as app.relation.RelationUpdateTransaction. Code 187 uses the short
            // name, which resolves to the app.elements import instead.
            case 184: return new app.relation.RelationUpdateTransaction();
            case 185: return new ClearanceChange();
            case 186: return new ElementNameLookupTransaction();
            // Resolves through the import to app.elements.RelationUpdateTransaction, a different
            // class from the one at 184.
            case 187: return new RelationUpdateTransaction();
            case 188: return new LockTransaction();
            case 189: return new GroupCountsTransaction();
            case 190: return new EnableFlagToggle();
            case 191: return new GroupRepairTransaction();
            case 192: return new LinkElementOp();
            case 193: return new CreateEntryOp();
            case 194: return new SetKeyAccessTransaction();
            case 195: return new KeyAssignTransaction();
            case 196: return new DirectoryUpdateTransaction();
            case 197: return new BooleanSetTransaction();
            case 198: return new GrantAccessTransaction();
            case 199: return new MemberListTransaction();
            case 200: return new ListAppend();
            // Code 201 ends the contiguous run that began at 175; 202 to 209 have no case.
            case 201: return new ElementAclUpdate();
            // Codes 210 to 222 are contiguous and close the block; nothing is assigned from 223 to
            // 299.
            case 210: return new SessionLock();
            // Written in full to select the app.permission class rather than the app.elements
            // AccessUpdateTransaction built at 180.
            case 211: return new app.permission.AccessUpdateTransaction();
            case 212: return new DataKeyStateTransaction();
            case 213: return new FieldUpdate();
            case 214: return new RelationRefreshTransaction();
            case 215: return new SetBackupIntervalTransaction();
            case 216: return new SetDateTransaction();
            case 217: return new ElementBatchTransaction();
            case 218: return new ListTransaction();
            case 219: return new DeleteElementsTransaction();
            case 220: return new ApiItemBindTransaction();
            case 221: return new FileTransaction();
            case 222: return new SetKeyListTransaction();
            // Codes 300 and 301 are followed by a hole at 302, then 303 to 317 run without gaps.
            case 300: return new UserAccount();
            case 301: return new UserProfile();
            case 303: return new GroupInfo();
            case 304: return new BlockListMessage();
            case 305: return new LocalCredentials();
            case 306: return new DeviceRecord();
            case 307: return new KeyOffsetList();
            case 308: return new ElementRelation();
            case 309: return new PendingList();
            case 310: return new PagedElementList();
            case 311: return new GroupKeyring();
            case 312: return new ElementAccessRecord();
            case 313: return new Purchase();
            case 314: return new RelationData();
            case 315: return new PaypalPayment();
            case 316: return new PaypalTransactionId();
            case 317: return new BonusPurchase();
            // After 317 the next assigned code is 1007, so every code between them returns null,
            // including 1000 itself.
            case 1007: return new BoundedRecordList();
            // Codes 1104, 1108 and 1120 to 1124 are separate clusters, with no cases between them.
            case 1104: return new SegmentRecord();
            case 1108: return new ChunkedFile();
            case 1120: return new FileResource();
            case 1121: return new UrlResource();
            case 1122: return new TimedByteArrayResource();
            case 1123: return new NamedByteArrayResource();
            case 1124: return new NamedFileResource();
            // Codes 1206 and 1207 are listed and 1208 is not; 1209 and 1210 follow.
            case 1206: return new RecentDownload();
            case 1207: return new RecentDownloadList();
            case 1209: return new JobStatus();
            case 1210: return new ReactiveBandwidthControl();
            // Codes 1215 and 1216 come before a jump to 1301 and 1302.
            case 1215: return new UploadsMessage();
            case 1216: return new PeerInfoMessage();
            case 1301: return new ElementMetadataTransaction();
            case 1302: return new IdentityRelationMessage();
            // Codes 1398 to 1417 are contiguous.
            case 1398: return new CommitResult();
            case 1399: return new PendingChangesMessage();
            case 1400: return new NotificationBatchMessage();
            // Written in full as files.KeyCollector; code 1421 builds the KeyCollector imported
            // from app.transaction4.
            case 1401: return new files.KeyCollector();
            case 1402: return new KeyListMessage();
            case 1403: return new KeyRelationsMessage();
            case 1404: return new FileMetadata();
            case 1405: return new NamedKeyPath();
            case 1406: return new ElementIndex();
            case 1407: return new NamedElementKey();
            case 1408: return new ChangeSet();
            case 1409: return new NodeListMessage();
            case 1410: return new FolderDescription();
            case 1411: return new CountedFlagMessage();
            case 1412: return new FileListMessage();
            case 1413: return new SessionInfo();
            case 1414: return new SharedKeysMessage();
            case 1415: return new ShareRequest();
            case 1416: return new ScheduledBackup();
            case 1417: return new PathRuleFilter();
            // Codes 1418 and 1419 are unassigned; 1420 to 1422 follow.
            case 1420: return new PublicAccessTransaction();
            // The short name resolves to app.transaction4.KeyCollector, not the files class built
            // at 1401.
            case 1421: return new KeyCollector();
            case 1422: return new ScoreEntryList();
            // Codes 1430, 1440 and 1441 stand apart, with no cases between them.
            case 1430: return new CampusNewsSource();
            case 1440: return new ElementEntry();
            case 1441: return new TransactionDataMessage();
            // Codes 1500 to 1502 form the last run before 1700.
            case 1500: return new UserScores();
            case 1501: return new ElementScore();
            case 1502: return new StatsElement();
            // Codes 1700 and 1701 are the highest assigned; every code above them, up to the short
            // maximum of 32767, returns null.
            case 1700: return new LoginRequest();
            case 1701: return new LoginReply();
            // An unknown code yields null rather than an exception, so the caller decides what to
            // do. A class added without a case here is never returned by this method.
            default: return null;
        }

    }


}
