/*
 * Builds MultiRemote objects from Userremote rows read through SqlHelper, one per row and in the
 * list's order. Each row's rid and rtype choose the path. With rtype 0 it looks up one Remoteinfo
 * plus its Code alias and Protocol name; with any other rtype it loads every Remoteinfo in the
 * group, ordered by cposition, into the same MultiRemote. The lookup writes did, codelib,
 * protocolfile and cinterval into fields that persist between rows, so a later remote can inherit
 * values an earlier one set. Callers read remotes by index, and releaseall releases them and
 * empties the list.
 */
package com.rallevia.hremote.util;

import com.rallevia.hremote.data.sql.SqlHelper;
import com.rallevia.hremote.data.sql.model.Code;
import com.rallevia.hremote.data.sql.model.Protocol;
import com.rallevia.hremote.data.sql.model.Remoteinfo;
import com.rallevia.hremote.data.sql.model.Userremote;
import com.rallevia.hremotelib.MultiRemote;

import java.util.ArrayList;
import java.util.List;

public class UserRemoteList
{
	private List<MultiRemote> remotes = new ArrayList<MultiRemote>();
	private List remoteList;
	private int did = 0;
	private String codelib = null;
	private String protocolfile = null;
	/**
	 * Default gap passed to addRemote; remotes with did 3 or 5 keep whatever value was last set
	 * instead of reading their own row's cinterval.
	 */
	private int cinterval = 50000;

	public UserRemoteList()
	{
		// Reads every saved remote, sorted by the sort column; a null result leaves the
		// MultiRemote list empty.
		remoteList = SqlHelper.readFromDb(Userremote.class, null, null, null, "sort asc");
		if (remoteList != null)
		{
			for (int i = 0; i < remoteList.size(); i++)
			{
				loadRemote(i);
			}
		}

	}

	public UserRemoteList(int uid)
	{
		// Selects only the row whose _id equals uid.
		remoteList = SqlHelper.readFromDb(Userremote.class, "_id=?", new String[] { String.valueOf(uid) }, null,
				"sort asc");
		if (remoteList != null)
		{
			for (int i = 0; i < remoteList.size(); i++)
			{
				loadRemote(i);
			}
		}
	}

	/**
	 * Builds a one-element list straight from the given ids, so getList returns null for this
	 * instance.
	 */
	public UserRemoteList(int rid, int rtype)
	{
		loadRemote(rid, rtype);
	}

	public UserRemoteList(List list)
	{
		remoteList = list;
		if (remoteList != null)
		{
			for (int i = 0; i < remoteList.size(); i++)
			{
				loadRemote(i);
			}
		}
	}

	public List getList()
	{
		return remoteList;
	}

	/**
	 * Fills the shared fields from the first Remoteinfo whose rid matches; with no match, every
	 * field keeps its previous value.
	 */
	private void searchfromsqlsimple(int id)
	{
		List remoteInfos = SqlHelper.readFromDb(Remoteinfo.class, "rid=?", new String[] { String.valueOf(id) }, null,
				null);
		if (remoteInfos != null && remoteInfos.size() > 0)
		{
			int bid = ((Remoteinfo) remoteInfos.get(0)).bid;
			int cid = ((Remoteinfo) remoteInfos.get(0)).cid;
			did = ((Remoteinfo) remoteInfos.get(0)).did;
			int pid = ((Remoteinfo) remoteInfos.get(0)).pid;
			int prid = ((Remoteinfo) remoteInfos.get(0)).protocol_id;
			// For did 3 and 5 the previous cinterval stays, e.g. 50000 on a fresh instance.
			if (did != 3 && did != 5)
			{
				cinterval = ((Remoteinfo) remoteInfos.get(0)).cinterval;
			}
			List codeList = SqlHelper.readFromDb(Code.class, "cid=?", new String[] { String.valueOf(cid) }, null, null);
			// codelib and protocolfile are only overwritten when a matching row exists.
			if (codeList != null && codeList.size() > 0)
				codelib = ((Code) codeList.get(0)).alias;
			codeList = SqlHelper.readFromDb(Protocol.class, "pid=?", new String[] { String.valueOf(prid) }, null, null);
			if (codeList != null && codeList.size() > 0)
				protocolfile = ((Protocol) codeList.get(0)).name;
		}
	}

	private void loadRemote(int index)
	{
		MultiRemote remote = new MultiRemote();

		int remote_id = ((Userremote) remoteList.get(index)).rid;
		int rtype = ((Userremote) remoteList.get(index)).rtype;
		if (remote_id != 0)
		{
			if (rtype == 0)
			{
				// Cleared so that a remote with no code row does not keep the previous remote's library.
				codelib = null;
				searchfromsqlsimple(remote_id);

				// Fallback when no code library was found: a rid with no Remoteinfo row ends up as
				// did 1 with the built-in default library, protocol and 50000 gap.
				if (codelib == null)
				{
					did = 1;
					codelib = "remote_tv_231";
					protocolfile = "upd6121g";
					cinterval = 50000;
				}

				try
				{
					// A failing addRemote is logged and skipped, leaving this MultiRemote without
					// that entry.
					remote.addRemote(did, codelib, protocolfile, cinterval);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
			else
			{
				List complexlist = SqlHelper.readFromDb(Remoteinfo.class, "cgid=?",
						new String[] { String.valueOf(remote_id) }, null, "cposition ASC");
				// Members with rid 0 are skipped; there is no codelib reset or fallback here, so a
				// member with no Code row reuses the previous member's library.
				for (int i = 0; i < complexlist.size(); i++)
				{
					Remoteinfo newinfo = (Remoteinfo) complexlist.get(i);
					if (newinfo.rid != 0)
					{
						searchfromsqlsimple(newinfo.rid);

						try
						{
							remote.addRemote(did, codelib, protocolfile, cinterval);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}

		// Added even when rid is 0 or every add failed, so remote i stays aligned with row i of
		// getList.
		remotes.add(remote);
	}

	// 根据提供的id载入一个MultRemote，相当于执行了数组的append操作
	private void loadRemote(int remote_id, int rtype)
	{
		MultiRemote remote = new MultiRemote();
		if (remote_id != 0)
		{
			if (rtype == 0)
			{
				// Called only from a constructor, so codelib is still null here and the fallback
				// applies when no Code row exists.
				searchfromsqlsimple(remote_id);
				if (codelib == null)
				{
					did = 1;
					codelib = "remote_tv_231";
					protocolfile = "upd6121g";
					cinterval = 50000;
				}

				try
				{
					remote.addRemote(did, codelib, protocolfile, cinterval);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
			else
			{
				List complexlist = SqlHelper.readFromDb(Remoteinfo.class, "cgid=?",
						new String[] { String.valueOf(remote_id) }, null, "cposition ASC");
				for (int i = 0; i < complexlist.size(); i++)
				{
					Remoteinfo newinfo = (Remoteinfo) complexlist.get(i);
					if (newinfo.rid != 0)
					{
						searchfromsqlsimple(newinfo.rid);

						try
						{
							remote.addRemote(did, codelib, protocolfile, cinterval);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}

		remotes.add(remote);
	}

	/**
	 * Throws IndexOutOfBoundsException for i outside 0 to getRemoteSize() - 1.
	 */
	public MultiRemote getRemote(int i)
	{
		return remotes.get(i);
	}

	public int getRemoteSize()
	{
		return remotes.size();
	}

	public void releaseall()
	{
		// Release failures are ignored so one remote cannot stop the rest; afterwards
		// getRemoteSize returns 0.
		for (int i = 0; i < remotes.size(); i++)
		{

			MultiRemote delremote = remotes.get(i);
			if (delremote != null)
			{
				try
				{
					delremote.release();
				}
				catch (Exception e)
				{
				}
			}

		}
		remotes.clear();
	}

}
