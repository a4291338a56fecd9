/*
 * Small stand-in of the MyBib eL server, which can't be had: the service "accessservice".
 * The permission sets come from access.txt of the data folder, one permission a line:
 *   <object id> <position> <principal> <permission type> <ALLOW|DENY|PASS_ALLOW|PASS_DENY> [pages=<from>-<to>]
 * object: "viewer" (the application), a folder id or a document id; principal: "all" (every session),
 * user:<name>, group:<name> or role:<name>. pages= puts a PageRangeConstraint into the permission's data
 * (the permission then counts for these pages only).
 */
package de.lanvibex.mybib.standin;

import de.lanvibex.mybib.el.access.AccessConstraint;
import de.lanvibex.mybib.el.access.PageRangeConstraint;
import de.lanvibex.mybib.el.access.Permission;
import de.lanvibex.mybib.el.access.PermissionAction;
import de.lanvibex.mybib.el.access.PermissionSet;
import de.lanvibex.mybib.el.access.PermissionSetId;
import de.lanvibex.mybib.el.access.PermissionType;
import de.lanvibex.mybib.el.account.AccountId;
import de.lanvibex.mybib.el.account.RoleId;
import de.lanvibex.mybib.el.account.UserGroupId;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.remote.ServiceException;
import de.lanvibex.mybib.repository.BaseEntity;
import de.lanvibex.mybib.util.ClassMappingSerializer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class StandinAccessService
{
  private final Library library;

  public StandinAccessService(Library library)
  {
    this.library = library;
  }

  public Map<AccountId, PermissionSet> getAccessEntries(BaseEntity elm) throws ServiceException
  {
    Map<AccountId, PermissionSet> entries = new Hashtable<AccountId, PermissionSet>();
    List<String> lines;
    try
    {
      lines = Files.readAllLines(new File(library.getFolder(), "access.txt").toPath(), StandardCharsets.UTF_8);
    }
    catch (IOException e)
    {
      throw new ServiceException("access rules can't be read", e);
    }
    for (String line : lines)
    {
      String[] f = line.trim().split("\\s+");
      if (line.trim().isEmpty() || line.trim().startsWith("#") || !f[0].equals(elm.getId()))
      {
        continue;
      }
      if (f.length < 5)
      {
        throw new ServiceException("access.txt: too few columns: " + line);
      }
      AccountId principal = principal(f[2]);
      PermissionSet set = entries.get(principal);
      if (set == null)
      {
        set = new PermissionSet();
        set.setId(new PermissionSetId(elm.getId() + "-" + f[1] + "-" + f[2]));
        set.setPrincipalId(principal);
        set.setObjectId(elm);
        set.setPosition(Integer.parseInt(f[1]));
        entries.put(principal, set);
      }
      Permission permission = new Permission(new PermissionType(f[3]), f[3], PermissionAction.valueOf(f[4]));
      if (f.length > 5 && f[5].startsWith("pages="))
      {
        String[] range = f[5].substring("pages=".length()).split("-");
        PageRangeConstraint constraint = new PageRangeConstraint();
        constraint.setFrom(Integer.parseInt(range[0]));
        constraint.setTo(Integer.parseInt(range[range.length - 1]));
        List<AccessConstraint> constraints = new ArrayList<AccessConstraint>();
        constraints.add(constraint);
        try
        {
          permission.setData(ClassMappingSerializer.serialize(constraints));
        }
        catch (IOException e)
        {
          throw new ServiceException("constraint can't be written", e);
        }
      }
      set.getPermissions().add(permission);
    }
    return entries;
  }

  private static AccountId principal(String name)
  {
    if (name.startsWith("user:"))
    {
      return new UserId(name.substring(5));
    }
    if (name.startsWith("role:"))
    {
      return new RoleId(name.substring(5));
    }
    if (name.startsWith("group:"))
    {
      return new UserGroupId(name.substring(6));
    }
    return UserGroupId.ALL;
  }
}
