/*
 * Maps a server type to its fixed port for the FRONTEND service; every other service type, and any
 * server type not listed, raises NoSuchServiceException.
 */
package com.lanladex.common.addresses;

public class ServerPorts
{
	public int getPort ( final EServerType serverType, final EServiceType serviceType)
	{
		try
		{
			// For example, LIST with FRONTEND returns 50035, and PROXY and DATAPROXY share 38088.
			if ( serviceType == EServiceType.FRONTEND)
				switch ( serverType)
				{
					case PING_A: return 13200;
					case PING_B: return 13201;				
					case PING_HP: return 13202;
					case PING_SUPER: return 13203;
					
					case LOGGING: return 50000;
					case MONITORING: return 50001;
					case LOADER: return 50002;

					case META: return 50030;
					case IDENTITY: return 50031;
					case NOTIFICATION: return 50034;
					
					case LIST: return 50035;
					case LISTCHECK: return 50036;
					case SITEMAP: return 50037;
					case UPLOADAUTHORITY: return 50038;

					case RECOMMENDER: return 50050;
					case SCORING: return 50040;
					case SEARCH: return 50060;
					case LUCENESEARCH: return 50061;

					case CONTENT: return 50033;
					case THUMBNAIL: return 50070;

					case QUOTA: return 50010;
					case MACHINE: return 50011;
					case FRAGMENT: return 50012;

					case MANAGEMENT: return 50555; 
					
					case PROXY: return 38088;
					case DATAPROXY: return 38088;

					default: throw new NoSuchServiceException( serviceType + ", " + serverType);
				}

			// Reached for any service other than FRONTEND; the catch rethrows it through
			// sneakyThrow without a throws clause.
			throw new NoSuchServiceException( serviceType + ", " + serverType);
		}
		catch ( final Throwable e)
		{
			// NoSuchServiceException passes through undeclared
			throw ServerPorts.<RuntimeException>sneakyThrow( e);
		}
	}

	/**
	 * The unchecked cast to the erased type parameter lets any Throwable escape undeclared.
	 */
	@SuppressWarnings( "unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow ( final Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
