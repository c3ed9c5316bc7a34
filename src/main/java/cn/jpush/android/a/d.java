/*
 * Gathers three results, each only when cn.jpush.android.util.a.c passes for an entry of A: the
 * list v from h, the list z from s and the string y from i. f() opens a round guarded by the
 * static PushService.A flag, fills these results, may switch Wi-Fi on and register the receiver n,
 * and then calls the subclass's d(). e() moves p from 1 to 2, requests a cell location update and
 * either starts a Wi-Fi scan or posts messages to l. g() closes the round by clearing the flag,
 * unregistering n and switching Wi-Fi off when w is false; a(), b() and c() read the results.
 */
package cn.jpush.android.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.telephony.CellLocation;
import android.widget.Toast;

import cn.jpush.android.service.PushService;
import cn.jpush.android.util.x;

import java.util.Date;

import org.json.JSONArray;

public abstract class d
{
  /**
   * Seven entries filled once by the static initializer: entries 0 to 3 are passed to
   * cn.jpush.android.util.a.c, 4 and 5 become IntentFilter actions for n, and 6 is the default for
   * a_3.
   */
  private static final String[] A;
  public static int b;
  public static boolean c;
  static boolean f;
  protected boolean d;
  int g;
  int[] k;
  f l;
  boolean m;
  long o;
  /**
   * Progress state: e() acts only when p is 1 and moves it to 2, access$3600 sets it to 3, and g()
   * unregisters n only when p is above 0 and then resets it to 0.
   */
  int p;
  boolean r;
  private int t;
  private JSONArray v;
  private boolean w;
  private String y;
  JSONArray z;
  private boolean e = false;
  private boolean q = false;
  private final Date u = new Date();
  boolean x_2 = false;
  final BroadcastReceiver n = new e(this, (byte)0);
  Context j;
  b h;
  i s;
  private g i;
  public String a_3;

  private d(Context context)
  {
    // The application context is kept, so this object holds no Activity.
    this.j = context.getApplicationContext();
    this.h = new b(context);
    this.s = new i(context);
    this.i = new g(context);
  }

  private d(Context context, String name)
  {
    this(context);
    // A null or empty name falls back to A[6].
    if ((name == null) || ("".equals(name)))
      this.a_3 = A[6];
    else
      this.a_3 = name;
  }

  private d(Context context, String name, boolean skipScan)
  {
    this(context, name);
    this.x_2 = skipScan;
  }

  /**
   * The only public constructor; it runs the private chain, so j, h, s and i are always set before
   * enableWifi is stored in e.
   */
  public d(Context context, String name, boolean skipScan, boolean enableWifi)
  {
    this(context, name, skipScan);
    this.e = enableWifi;
  }

  static int access$3600(d target, int value)
  {
    // Ignores value, sets p to 3 and returns it.
    target.p = 3;
    return 3;
  }

  static void access$5200(d target, Object message)
  {
    // Shows message as a short toast on j only while the static f is true, and the static
    // initializer sets f to false; when f is true, a null message throws from toString before any
    // toast.
    if (f)
    {
      message.toString();
      x.c();
      String text = String.valueOf(message);
      Toast.makeText(target.j, text, 0).show();
    }
  }

  public static boolean a(Context context)
  {
    // True only when cn.jpush.android.util.a.c passes for every one of A[0] to A[3].
    return (cn.jpush.android.util.a.c(context, A[2])) && (cn.jpush.android.util.a.c(context, A[3])) && (cn.jpush.android.util.a.c(context, A[1])) && (cn.jpush.android.util.a.c(context, A[0]));
  }

  static boolean access$5300(d target, boolean value)
  {
    // Ignores value, always clears m and returns false.
    target.m = false;
    return false;
  }

  public final String a()
  {
    String str = this.i.d();
    if (str == null)
      str = "";
    return str;
  }

  public final void a(JSONArray list)
  {
    this.v = list;
  }

  /**
   * Returns null when the A[2] check fails; otherwise returns h.b() when h.e() holds, else the
   * list last stored in v by a(JSONArray) or f().
   */
  public final JSONArray b()
  {
    if (!cn.jpush.android.util.a.c(this.j, A[2]))
      return null;
    if (this.h.e())
      return this.h.b();
    return this.v;
  }

  public final void b(JSONArray list)
  {
    this.z = list;
  }

  public final JSONArray c()
  {
    if (this.z != null)
      return this.z;
    return null;
  }

  public abstract void d();

  public final void e()
  {
    // Acts once per round: only when p is 1, and p becomes 2 at once; l must already be set, since
    // it is used without a check.
    if (this.p == 1)
    {
      CellLocation.requestLocationUpdate();
      this.p = 2;
      this.l.sendEmptyMessage(1);
      if (this.s.b().isWifiEnabled())
      {
        this.s.b().startScan();
        // r is cleared when a scan starts on Wi-Fi that is already on, and set only when
        // setWifiEnabled(true) succeeds while c is true.
        this.r = false;
      }
      else if (!this.e)
      {
        this.l.sendEmptyMessageDelayed(5, 0L);
      }
      else
      {
        this.o = System.currentTimeMillis();
        // c is true after static init; if enabling Wi-Fi fails or c is false, message 5 is posted
        // 8000 ms later, whereas with e false it is posted at once; o records when the attempt
        // began.
        if ((c) && (this.s.b().setWifiEnabled(true)))
          this.r = true;
        else
          this.l.sendEmptyMessageDelayed(5, 8000L);
      }
    }
  }

  public final void f()
  {
    // The static PushService.A flag makes f() do nothing until g() clears it, so only one round
    // runs at a time across all instances.
    if (!PushService.A)
    {
      PushService.A = true;
      this.e = false;
      this.x_2 = false;
      if (cn.jpush.android.util.a.c(this.j, A[2]))
      {
        this.v = this.h.c();
      }
      else
      {
        x.f();
        this.v = null;
      }
      if (!cn.jpush.android.util.a.c(this.j, A[3]))
      {
        x.f();
        this.z = null;
      }
      else
      {
        // w keeps the s.a() result from the start of the round, so g() knows whether to switch
        // Wi-Fi off again.
        this.w = this.s.a();
        if (!this.s.a())
        {
          if (!this.e)
          {
            this.z = null;
          }
          else if (!cn.jpush.android.util.a.c(this.j, A[1]))
          {
            x.f();
            this.z = null;
          }
          else if (!this.x_2)
          {
            // Both actions, A[4] and A[5], go to the same receiver n; q then stops the direct d()
            // call at the end of f().
            this.j.registerReceiver(this.n, new IntentFilter(A[4]));
            this.j.registerReceiver(this.n, new IntentFilter(A[5]));
            this.s.b().setWifiEnabled(true);
            this.q = true;
          }
        }
        else
        {
          this.z = this.s.c();
        }
      }
      if (!cn.jpush.android.util.a.c(this.j, A[0]))
      {
        x.f();
        this.y = "";
      }
      else if (this.i.a())
      {
        this.i.b();
        // A reading from i is adopted only when i.e() is under 30000 ms old: if now minus i.e() is
        // 29999, i.d() goes into y and t resets; at 30000, y keeps its old value.
        if (("" != this.i.d()) && (this.i.d() != null) && (System.currentTimeMillis() - this.i.e() < 30000L))
        {
          this.t = 0;
          this.y = this.i.d();
        }
      }
      else
      {
        this.y = "";
      }
      // d() is the subclass hook and runs here unless q or x_2 is set.
      if ((!this.q) && (!this.x_2))
        d();
    }
  }

  public final void g()
  {
    // Clearing the flag lets the next f() start a new round.
    PushService.A = false;
    if ((cn.jpush.android.util.a.c(this.j, A[0])) && (this.i.a()))
      this.i.c();
    // Wi-Fi is switched off only when s.a() was false at the start of f().
    if ((!this.w) && (cn.jpush.android.util.a.c(this.j, A[1])))
      this.s.b().setWifiEnabled(false);
    if ((this.p > 0) && (a(this.j)))
    {
      // unregisterReceiver needs n to be registered with j; l is dropped and p reset, so e() does
      // nothing until p is set to 1 again.
      this.j.unregisterReceiver(this.n);
      this.l = null;
      this.p = 0;
      if (!this.w)
      {
        this.d = false;
        this.s.b().setWifiEnabled(false);
      }
    }
  }

  // XOR-decodes the entries of A and sets the static defaults
  static
  {
    // Slots are filled in index order: the default case stores slot 0, then stages 0 to 5 store
    // slots 1 to 6, and A, b, c and f are published only after the last one.
    String[] decoded = new String[7];
    int slot = 0;
    String encoded = "";
    int stage = -1;
    outer: while (true)
    {
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos = 0;
      int ready;
      if (length <= 1)
        ready = 0;
      else
        ready = 1;
      while (true)
      {
        if (ready == 0)
        {
          int keyIndex = pos;
          char[] buffer = chars;
          while (true)
          {
            char ch = buffer[pos];
            int key;
            // The key depends on the position modulo 5 and cycles through five values.
            switch (keyIndex % 5)
            {
            case 0:
              key = 100;
              break;
            case 1:
              key = 101;
              break;
            case 2:
              key = 5;
              break;
            case 3:
              key = 126;
              break;
            default:
              key = 95;
              break;
            }
            buffer[pos] = (char)(key ^ ch);
            pos = keyIndex + 1;
            if (length != 0)
              break;
            buffer = chars;
            keyIndex = pos;
            pos = length;
          }
          ready = 1;
          continue;
        }
        if (length <= pos)
        {
          String value = new String(chars).intern();
          switch (stage)
          {
          case 0:
            decoded[slot] = value;
            slot = 2;
            encoded = "";
            stage = 1;
            continue outer;
          case 1:
            decoded[slot] = value;
            slot = 3;
            encoded = "";
            stage = 2;
            continue outer;
          case 2:
            decoded[slot] = value;
            slot = 4;
            encoded = "";
            stage = 3;
            continue outer;
          case 3:
            decoded[slot] = value;
            slot = 5;
            encoded = "";
            stage = 4;
            continue outer;
          case 4:
            decoded[slot] = value;
            slot = 6;
            encoded = "";
            stage = 5;
            continue outer;
          case 5:
            decoded[slot] = value;
            A = decoded;
            b = 15000;
            c = true;
            f = false;
            break outer;
          default:
            decoded[slot] = value;
            slot = 1;
            encoded = "";
            stage = 0;
            continue outer;
          }
        }
        ready = 0;
      }
    }
  }
}
