/*
 * Maps short type ids to fresh, empty serializable objects so incoming data can be turned into
 * instances of settings, message, range and log types. register installs the factory in
 * TypeRegistry under two ids, and createType handles the id-to-class lookup. Ids are checked in
 * two switch blocks, one after the other, and any id missing from both gives null.
 */
package app.wire2;

import app.view.DialogSettings;
import app.view.ElementFilter;
import app.view.PrivacySettings;
import app.view.ViewSettings;
import app.view.ViewState;

import app.messages.ActiveFlagMessage;
import app.messages.BoundingBoxMessage;
import app.messages.CapacityMessage;
import app.messages.ClientInfoMessage;
import app.messages.CounterReport;
import app.messages.DimensionsMessage;
import app.messages.DurationMessage;
import app.messages.ElementKeyMessage;
import app.messages.ErrorReportMessage;
import app.messages.ExtendedRecordMessage;
import app.messages.FeatureFlagMessage;
import app.messages.FileTransfer;
import app.messages.FileTransferMessage;
import app.messages.FlaggedNamedMessage;
import app.messages.GroupInfo;
import app.messages.ItemReference;
import app.messages.MachineLoginReport;
import app.messages.MemoryUsageMessage;
import app.messages.MeterReading;
import app.messages.NameAssignment;
import app.messages.NamedConfigMessage;
import app.messages.NamedFlagMessage;
import app.messages.NumberedNote;
import app.messages.ObjectPathMessage;
import app.messages.OccupationReportMessage;
import app.messages.PageInfoMessage;
import app.messages.PositionMessage;
import app.messages.PriorityMessage;
import app.messages.ProfileSettings;
import app.messages.QuotaUpdateMessage;
import app.messages.RangeMessage;
import app.messages.RangeMessage2;
import app.messages.RetryMessage;
import app.messages.SampleRecordMessage;
import app.messages.SessionMessage;
import app.messages.ShareSettingsMessage;
import app.messages.ShortNotice;
import app.messages.SizedDeadlineMessage;
import app.messages.SizedTransferMessage;
import app.messages.StatisticsReport;
import app.messages.StatsMessage;
import app.messages.StatusReport;
import app.messages.TitledMessage;
import app.messages.TransferState;
import app.messages.TypedNameMessage;
import app.messages.UserInfoMessage;
import app.messages.AccountInfoMessage;
import app.messages.ContactCard;

import app.net.settings.EndpointSettings;
import app.net.settings.IntervalSettings;
import app.net.settings.LanguageSettings;
import app.net.settings.NetworkTuningSettings;
import app.net.settings.SessionSettings;
import app.net.settings.TransferSettings;

import bus.SampleSet;
import logging.LogEntry;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.compiler.serialization.TypeRegistry;
import com.lanladex.common.data.MetaDataWithRange;
import com.lanladex.common.data.MetaKeyRange;
import com.lanladex.common.data.StorageRange;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.tools.ArrayRecordMessage;

public class MessageFactory extends TypeRegistry {

	/**
	 * Two separate instances are registered, one under 2000 and one under 5000. Both map ids the
	 * same way, because createType reads no instance state.
	 */
	static public void register() {
		TypeRegistry.register(new MessageFactory(), (short) 2000);
		TypeRegistry.register(new MessageFactory(), (short) 5000);
	}

	/**
	 * Builds a new object on every call, so two lookups of the same id never share an instance.
	 * Example: 2510 matches the first switch and returns a ViewState, while 2909 misses it and
	 * returns a RetryMessage from the second.
	 */
	@Override
	public SerialObject createType(short id) {

		// Settings and view-state types in the 2501 to 2512 range; 2509 has no case here or below,
		// so it returns null.
		switch (id) {
			case 2501: return new ViewSettings();
			case 2502: return new PrivacySettings();
			case 2503: return new DialogSettings();
			case 2504: return new NetworkTuningSettings();
			case 2505: return new IntervalSettings();
			case 2506: return new TransferSettings();
			case 2507: return new LanguageSettings();
			case 2508: return new SessionSettings();
			case 2510: return new ViewState();
			case 2511: return new ElementFilter();
			case 2512: return new EndpointSettings();
		}
		
		// The second block is reached only when the first has not returned. A duplicate case label
		// inside one switch is a compile error, but the same id in both blocks would compile and
		// the first block would win, so a new id must be checked against both.
		switch (id) {
			// Fully qualified because these two classes are not imported.
			case 2600: return new com.lanladex.common.domain.IdentifierMessage();
			case 2601: return new com.lanladex.common.domain.KeyBundleMessage();
			case 2701: return new LogEntry();
			case 2702: return new FilePath();
			case 2801: return new ArrayRecordMessage();
			case 2851: return new StorageRange();
			case 2852: return new MetaKeyRange();
			case 2861: return new MetaDataWithRange();
			// The 2901 to 2954 run has gaps at 2904, 2913, 2933, 2934 and 2944; those ids fall
			// through to null.
			case 2901: return new MeterReading();
			case 2902: return new OccupationReportMessage();
			case 2903: return new MachineLoginReport();
			case 2905: return new QuotaUpdateMessage();
			case 2906: return new StatusReport();
			case 2907: return new SampleSet();
			case 2908: return new SizedTransferMessage();
			case 2909: return new RetryMessage();
			case 2910: return new ItemReference();
			case 2911: return new ContactCard();
			case 2912: return new NumberedNote();
			case 2914: return new ElementKeyMessage();
			case 2915: return new ShareSettingsMessage();
			case 2916: return new ClientInfoMessage();
			case 2917: return new DimensionsMessage();
			case 2918: return new BoundingBoxMessage();
			case 2919: return new RangeMessage();
			case 2920: return new GroupInfo();
			case 2921: return new RangeMessage2();
			case 2922: return new SessionMessage();
			case 2923: return new CounterReport();
			case 2924: return new PageInfoMessage();
			case 2925: return new PositionMessage();
			case 2926: return new AccountInfoMessage();
			case 2927: return new ShortNotice();
			case 2928: return new MemoryUsageMessage();
			case 2929: return new TransferState();
			case 2930: return new TitledMessage();
			case 2931: return new SampleRecordMessage();
			case 2932: return new ExtendedRecordMessage();
			case 2935: return new FeatureFlagMessage();
			case 2936: return new FileTransferMessage();
			// From here to the end of the block, each case also repeats its id in a trailing
			// comment, which must be kept in step with the label by hand.
			case 2937: return new ObjectPathMessage();				// 2937
			case 2938: return new ActiveFlagMessage();			// 2938
			case 2939: return new TypedNameMessage();		// 2939
			case 2940: return new DurationMessage();				// 2940
			case 2941: return new NameAssignment();			// 2941
			case 2942: return new StatsMessage();				// 2942
			case 2943: return new PriorityMessage();			// 2943
			case 2945: return new FileTransfer();					// 2945
			case 2946: return new FlaggedNamedMessage();			// 2946
			case 2947: return new NamedConfigMessage();		// 2947
			case 2948: return new StatisticsReport();		// 2948
			case 2949: return new SizedDeadlineMessage();	// 2949
			case 2950: return new ErrorReportMessage();		// 2950
			case 2951: return new ProfileSettings();				// 2951
			case 2952: return new UserInfoMessage();			// 2952
			case 2953: return new CapacityMessage();				// 2953
			case 2954: return new NamedFlagMessage();			// 2954
		}

		// Reached for any id without a case, including every id outside the listed ranges. Callers
		// get null rather than an exception and must check for it before use.
		return null;
	}
}
