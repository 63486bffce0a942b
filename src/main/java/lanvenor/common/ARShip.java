/*
 * A player ship that follows a touch point, draws itself with banking and tail-flame animation,
 * tests collisions against a cluster of circles, and fires gun-specific bullet patterns. The
 * constructor decodes three sprite sheets into static fields on first use, and every later
 * instance shares them. moveDirection turns a target point into a velocity that ramps up or down
 * each call, and move applies that velocity within screen limits and copies the position into
 * user. shoot sets delay and damage from user.gun_type, then adds bullets to level.envObjects when
 * both this ship and the level's playerShip pass canShoot.
 */
package lanvenor.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import lanvenor.com.ARSettings;
import lanvenor.com.AsteroidRaceActivity;
import lanvenor.com.AsteroidRaceView;
import lanvenor.com.R;

public class ARShip extends SpaceObject {
    /**
     * Supplies handling, shield strength, ship type, gun type and speed; move writes the ship's
     * position back into it. The five-argument constructor sets it to new ARUserInfo(-1), and the
     * six-argument constructor replaces that afterwards.
     */
    public ARUserInfo user;

    /**
     * Shared by all instances and decoded only while still null.
     */
    private static Bitmap sprites;
    private static Bitmap shieldsprite;
    private static Bitmap tailfire;

    /**
     * Ticks that must pass between shots; shoot overwrites it from the gun type on every call.
     */
    private int shootDelay;
    /**
     * Current frame, 0 to 3, in the four-frame horizontal tailfire strip.
     */
    private int tailcnt;
    private float spriteWidth;
    private float spriteHeight;
    private float tailWidth;
    private float tailHeight;
    public int shootDamage;
    public int shield;

    /**
     * taildelaycnt counts draw calls up to taildelay before tailcnt advances.
     */
    private int taildelay;
    private int taildelaycnt;
    /**
     * Cap for accelerateSpeed, refreshed from user.ship_handling on each moveDirection call.
     */
    private float maxSpeed;
    private float accelerateSpeed;

    private boolean hasGun;
    /**
     * Tick of the last shot actually fired; canShoot measures shootDelay from it.
     */
    private long lastShot;

    public enum GunType {
        Blaster,
        XBlaster,
        XLRBlaster,
        XLRBlaster2000,
        XLRBlaster4000,
        CrossShotX2
    }

    public enum ShipType {
        Shreaker,
        Dragonfly
    }

    public ARShip(int x, int y, float xspeed, float yspeed, AsteroidRaceActivity parent, ARUserInfo parent_user) {
        // maxSpeed and accelerateSpeed are computed inside the delegated constructor from the
        // default ARUserInfo(-1), before parent_user is assigned. moveDirection later refreshes
        // maxSpeed, but accelerateSpeed keeps its default-based start.
        this(x,y,xspeed,yspeed,parent);
        user = parent_user;
    }

    public ARShip(int x, int y, float xspeed, float yspeed, AsteroidRaceActivity parent) {
        super(x,y,xspeed,yspeed,parent);

        width = (int)(100 * ARSettings.phoneScaleFactor);
        height = (int)(100 * ARSettings.phoneScaleFactor);
        // Half-diagonal minus a margin: at phoneScaleFactor 1, width and height are 100, sqrt(50²
        // + 50²) ≈ 70.7, minus 40 gives radius 30. intersects scales this value for each hit
        // circle.
        radius = (int)(Math.sqrt(Math.pow(height / 2, 2) + Math.pow(width / 2, 2)) - (40 * ARSettings.phoneScaleFactor));

        if(sprites == null) {
            sprites = BitmapFactory.decodeResource(parent.getResources(), R.drawable.shipsprite);
        }
        if(shieldsprite == null) {
            shieldsprite = BitmapFactory.decodeResource(parent.getResources(), R.drawable.shieldshipsprite);
        }
        if(tailfire == null) {
            tailfire = BitmapFactory.decodeResource(parent.getResources(), R.drawable.tailfire);
        }
        shootDelay = 0;
        animationDelay = 0;
        animationDelayCnt = 0;
        tailcnt = 0;
        shootDamage = 20;
        taildelay = 10;
        taildelaycnt = 0;
        shield = 0;

        hasGun = false;
        canKillPlayer = false;
        // The ship sheet is a grid of 9 columns and 2 rows. The column is |spriteIndex| (0 to 8),
        // and the second row holds the cells used for negative spriteIndex.
        spriteWidth = sprites.getWidth() / 9.0f;
        spriteHeight = sprites.getHeight() / 2.0f;

        tailWidth = tailfire.getWidth() / 4.0f;
        tailHeight = tailfire.getHeight();

        user = new ARUserInfo(-1);
        maxSpeed = user.ship_handling;
        lastShot = 0;

        // Acceleration starts at one fifth of the cap; for example, maxSpeed 10 gives 2.
        accelerateSpeed = maxSpeed / 5;

    }

    @Override
    public void move() {
        // A step that would carry x more than 100 pixels past either screen edge is dropped
        // entirely rather than clamped, so the ship stops just short of the limit.
        if(x + xspeed > -100 && x + xspeed < activity.view.getWidth() + 100) {
            x += xspeed;
        }

        // y is a world coordinate. Adding travel_distance gives the screen position, which must
        // stay between 0 and the view height, or the vertical step is skipped.
        if(y + yspeed + activity.view.level.travel_distance > 0 &&
           y + yspeed + activity.view.level.travel_distance < activity.view.getHeight()) {
            y += yspeed;
        }

        user.x = (int)x;
        user.y = (int)y;
    }

    public void moveDirection(PointF destination) {
        float targetXspeed, targetYspeed;
        targetXspeed = destination.x - this.x;
        // The destination is in screen coordinates, so travel_distance is subtracted to get world
        // y. The extra 100 scaled pixels aims the ship that far above the touch point.
        targetYspeed = destination.y - this.y - activity.view.level.travel_distance - (100 * ARSettings.phoneScaleFactor);

        int minMoveThresh = 10;
        float r = (float)Math.sqrt(targetXspeed * targetXspeed + targetYspeed * targetYspeed);

        maxSpeed = user.ship_handling;

        // Check for movement
        if(r > minMoveThresh * ARSettings.phoneScaleFactor) {
            targetXspeed /= r;
            targetXspeed *= accelerateSpeed;

            targetYspeed /= r;
            targetYspeed *= accelerateSpeed;

            xspeed = targetXspeed;
            yspeed = targetYspeed;

            if(accelerateSpeed < maxSpeed) {
                accelerateSpeed += 1.0f;
            }
        } else {
            // Near the target the ship stops at once, and the next approach restarts from a lower
            // accelerateSpeed, which drops by 1 per call.
            if(accelerateSpeed > 0) {
                accelerateSpeed -= 1.0f;
            }

            xspeed = 0.0f;
            yspeed = 0.0f;
        }
    }

    // Same basic function as drawObject(), just without the animation & tail.
    public void drawObject(Canvas canvas, float travel_distance, float degrees) {
        Rect src = new Rect(0,0,
                Math.round(spriteWidth),
                Math.round(spriteHeight));
        RectF dest = new RectF(x - width / 2, y + travel_distance - height / 2, x + width / 2, y + travel_distance + height / 2);

        if(shield > 0.5 * user.ship_shield_strength)
            canvas.drawBitmap(shieldsprite, src, dest, p);
        else
            canvas.drawBitmap(sprites, src, dest, p);
    }

    /**
     * Picks the sheet by ship type, and the shield variant only while shield exceeds 80% of
     * strength: with strength 100, a shield of 81 shows it and 80 does not. Dragonfly sheets come
     * from AsteroidRaceView statics; any other type keeps the default sprites.
     */
    private Bitmap getShipBitmap()
    {
        Bitmap shipBitmap = sprites;
        if(user.ship_type == ShipType.Dragonfly) { // Dragonfly
            if(shield > user.ship_shield_strength * 0.8f)
                shipBitmap = AsteroidRaceView.shipDragonflyShield;
            else
                shipBitmap = AsteroidRaceView.shipDragonfly;
        } else if(user.ship_type == ShipType.Shreaker) {
            if(shield > user.ship_shield_strength * 0.8f)
                shipBitmap = shieldsprite;
            else
                shipBitmap = sprites;
        }

        return shipBitmap;
    }

    // Draws the ship's first frame into the given rectangle
    public void drawShip(Canvas canvas, RectF dest) {
        Rect src = new Rect(0,0,
                Math.round(spriteWidth),
                Math.round(spriteHeight));

        canvas.drawBitmap(getShipBitmap(), src, dest, p);
    }

    @Override
    public void drawObject(Canvas canvas, float travel_distance) {
        // Update our tail anim.
        if(taildelaycnt < taildelay) {
            taildelaycnt++;
        } else {
            tailcnt = (tailcnt + 1)  % 4;
            taildelaycnt = 0;
        }

        if(animationDelayCnt < animationDelay) {
            animationDelayCnt++;
        } else {
            animationDelayCnt = 0;

            // Banking: horizontal speed beyond ±1 steps spriteIndex toward +8 or −8. Otherwise it
            // steps back toward 0, one cell per animation tick.
            if(xspeed > 1.0f) {
                if(spriteIndex< 8) {
                    spriteIndex++;
                }
            } else if(xspeed < -1.0f) {
                if(spriteIndex > -8) {
                    spriteIndex--;
                }
            } else {
                if(spriteIndex > 0) {
                    spriteIndex--;
                } else if(spriteIndex < 0) {
                    spriteIndex++;
                }
            }
        }

        // Negative indices use the second row. For example, spriteIndex −3 with spriteWidth 50
        // gives src x from 150 to 199, starting at y = spriteHeight.
        int ymult = 0;
        if(spriteIndex < 0) {
            ymult = Math.round(spriteHeight);
        }

        Rect src = new Rect(
                Math.round(spriteWidth * Math.abs(spriteIndex)),
                ymult,
                Math.round(spriteWidth * (Math.abs(spriteIndex) + 1) - 1),
                Math.round(ymult + spriteHeight));
        RectF dest = new RectF(x - width / 2, y + travel_distance - height / 2, x + width / 2, y + travel_distance + height / 2);

        Rect tsrc = new Rect((int)(tailWidth * tailcnt),
                0,
                (int)(tailWidth * (tailcnt + 1)),
                (int)tailHeight);
        // The flame hangs below the sprite's bottom edge and shifts horizontally by −spriteIndex
        // pixels, opposite to the bank.
        RectF tdest = new RectF(x - tailWidth/2.0f - spriteIndex,
                dest.bottom,
                x + tailWidth/2.0f - spriteIndex,
                dest.bottom + tailHeight);

        canvas.drawBitmap(getShipBitmap(), src, dest, p);
        canvas.drawBitmap(tailfire, tsrc, tdest, p);

        // The debug circles use the same centers and radii that intersects tests, drawn with the
        // screen offset travel_distance.
        if(activity.view.level.showDebug) {
            if(this.user.ship_type == ShipType.Shreaker) {
                canvas.drawCircle(x, y + travel_distance + height / 7, radius / 1.3f, p);
                canvas.drawCircle(x, y + travel_distance - height / 3, radius / 4, p);
                canvas.drawCircle(x + width / 2.4f, y + travel_distance + height / 3.0f, radius / 4, p);
                canvas.drawCircle(x - width / 2.4f, y + travel_distance + height / 3.0f, radius / 4, p);
            }

            if(this.user.ship_type == ShipType.Dragonfly) {
                canvas.drawCircle(x, y + travel_distance + height / 7, radius / 1.3f, p);
                canvas.drawCircle(x, y + travel_distance - height / 3, radius / 4, p);
                canvas.drawCircle(x + width / 3.0f, y + travel_distance + height / 3.0f, radius / 4, p);
                canvas.drawCircle(x - width / 3.1f, y + travel_distance + height / 3.0f, radius / 4, p);
            }

            canvas.drawText("(" + Float.toString(x) + ", "+ Float.toString(y) + ")", x, y + travel_distance, p);
        }
    }

    @Override
    public boolean intersects(SpaceObject so) {
        // Works in world coordinates without travel_distance, so so.x and so.y must be in the same
        // space. A coarse check against the body center, height/7 below y, with a generous radius
        // * 3 margin gates the finer test.
        final float body_center_offset = height / 7;

        int dista, distb, distc, distd;

        dista = (int)Math.sqrt(Math.pow(so.x - x, 2) + Math.pow(so.y - (y + body_center_offset), 2));

        if(dista < so.radius + radius * 3) {
            if(this.user.ship_type == ShipType.Shreaker) {

                // Fine test: a body circle of radius/1.3, a nose circle at y − height/3, and two
                // wing circles at y + height/3, each of radius/4. With radius 30 those are about
                // 23.1 and 7.5, and each distance is truncated to int before comparing.
                distb = (int) Math.sqrt(Math.pow(so.x - (x), 2) + Math.pow(so.y - (y - height / 3), 2));
                distc = (int) Math.sqrt(Math.pow(so.x - (x + width / 2.4f), 2) + Math.pow(so.y - (y + height / 3), 2));
                distd = (int) Math.sqrt(Math.pow(so.x - (x - width / 2.4f), 2) + Math.pow(so.y - (y + height / 3), 2));

                if (dista < so.radius + radius / 1.3f ||
                    distb < so.radius + radius / 4    ||
                    distc < so.radius + radius / 4    ||
                    distd < so.radius + radius / 4)
                {
                    return true;
                }
            } else if(this.user.ship_type == ShipType.Dragonfly) {

                distb = (int) Math.sqrt(Math.pow(so.x - (x), 2) + Math.pow(so.y - (y - height / 3), 2));
                // Dragonfly wings sit closer in than Shreaker's (width/3.0 and width/3.1 instead
                // of width/2.4). Any other ship type returns false.
                distc = (int) Math.sqrt(Math.pow(so.x - (x + width / 3.0f), 2) + Math.pow(so.y - (y + height / 3), 2));
                distd = (int) Math.sqrt(Math.pow(so.x - (x - width / 3.1f), 2) + Math.pow(so.y - (y + height / 3), 2));

                if (dista < so.radius + radius / 1.3f ||
                    distb < so.radius + radius / 4    ||
                    distc < so.radius + radius / 4    ||
                    distd < so.radius + radius / 4)
                {
                    return true;
                }
            }
        }

        return false;
    }

    public void setShooting(boolean enabled, int sdelay) {
        hasGun = enabled;
        shootDelay = sdelay;
        // Resetting lastShot to 0 lets the first shot go as soon as tickCount exceeds shootDelay.
        lastShot = 0;
    }

    public boolean canShoot() {
        // The comparison is strict: with lastShot 100 and shootDelay 10, the next shot is allowed
        // at tick 111.
        if(activity.view.level.tickCount > lastShot + shootDelay) {
            return hasGun;
        }

        return false;
    }

    public void shoot() {
        float xspeed, yspeed;
        float factor;

        ARBullet bullet, bullet1, bullet2, bullet3;

        // Delay is a fraction of a second converted to ticks and truncated: at a TargetFPS of 30,
        // 0.35 × 30 = 10.5 becomes 10 ticks. shootDamage is only stored here; the bullets are not
        // given it.
        switch (user.gun_type) {
            case Blaster:
                shootDelay = (int)(0.35 * ARSettings.TargetFPS);
                shootDamage = 25;
                break;

            case XBlaster:
                shootDelay = (int)(0.25 * ARSettings.TargetFPS);
                shootDamage = 30;
                break;

            case XLRBlaster:
                shootDelay = (int)(0.3 * ARSettings.TargetFPS);
                shootDamage = 35;
                break;

            case XLRBlaster2000:
                shootDelay = (int)(0.25 * ARSettings.TargetFPS);
                shootDamage = 40;
                break;

            case XLRBlaster4000:
                shootDelay = (int)(0.25 * ARSettings.TargetFPS);
                shootDamage = 100;
                break;

            case CrossShotX2:
                shootDelay = (int)(0.25 * ARSettings.TargetFPS);
                shootDamage = 50;
                break;
        }

        // When this ship is the level's playerShip, the same check simply runs twice.
        if(canShoot() && activity.view.level.playerShip.canShoot()) {
            switch(user.gun_type) {
                case Blaster:
                    xspeed = 0.0f;
                    yspeed = -1.0f;
                    // factor scales the direction vector to length 10. user.speed is then
                    // subtracted from the y velocity, since negative y is up the screen.
                    factor = (float)(10 / Math.sqrt(Math.pow(xspeed, 2) + Math.pow(yspeed, 2)));
                    bullet = new ARBullet(x, y, (xspeed * factor), (yspeed * factor) - user.speed, activity);
                    activity.view.level.envObjects.add(bullet);

                    lastShot = activity.view.level.tickCount;
                    break;

                case XBlaster:
                    xspeed = 0.0f;
                    yspeed = -1.0f;
                    factor = (float)(10 / Math.sqrt(Math.pow(xspeed, 2) + Math.pow(yspeed, 2)));
                    bullet = new ARBullet(x, y, (xspeed * factor), (yspeed * factor) - user.speed, activity);
                    bullet.p.setColor(Color.YELLOW);
                    activity.view.level.envObjects.add(bullet);
                    lastShot = activity.view.level.tickCount;
                    break;

                case XLRBlaster:
                    // Two bullets 10 scaled pixels either side of center, splayed symmetrically.
                    // One factor serves both because the mirrored vectors have equal length.
                    xspeed = -0.05f;
                    yspeed = -1.0f;
                    factor = (float)(10 / Math.sqrt(Math.pow(xspeed, 2) + Math.pow(yspeed, 2)));
                    bullet = new ARBullet(x - (10 * ARSettings.phoneScaleFactor), y, (xspeed * factor), (yspeed * factor) - user.speed, activity);
                    bullet.p.setColor(Color.CYAN);
                    activity.view.level.envObjects.add(bullet);

                    xspeed = 0.05f;
                    bullet1 = new ARBullet(x + (10 * ARSettings.phoneScaleFactor), y, (xspeed * factor), (yspeed * factor) - user.speed, activity);
                    bullet1.p.setColor(Color.CYAN);
                    activity.view.level.envObjects.add(bullet1);
                    lastShot = activity.view.level.tickCount;
                    break;

                case XLRBlaster2000:
                    xspeed = -0.1f;
                    yspeed = -1.0f;
                    factor = (float)(10 / Math.sqrt(Math.pow(xspeed, 2) + Math.pow(yspeed, 2)));
                    bullet = new ARBullet(x - (10 * ARSettings.phoneScaleFactor), y, (xspeed * factor), (yspeed * factor) - user.speed, activity);
                    bullet.p.setColor(Color.YELLOW);
                    activity.view.level.envObjects.add(bullet);

                    xspeed = 0.1f;
                    bullet1 = new ARBullet(x + (10 * ARSettings.phoneScaleFactor), y, (xspeed * factor), (yspeed * factor) - user.speed, activity);
                    bullet1.p.setColor(Color.YELLOW);
                    activity.view.level.envObjects.add(bullet1);
                    lastShot = activity.view.level.tickCount;
                    break;

                case XLRBlaster4000:
                    xspeed = -0.15f;
                    yspeed = -1.0f;
                    factor = (float)(10 / Math.sqrt(Math.pow(xspeed, 2) + Math.pow(yspeed, 2)));
                    bullet = new ARBullet(x - (10 * ARSettings.phoneScaleFactor), y, (xspeed * factor), (yspeed * factor) - user.speed, activity);
                    bullet.p.setColor(Color.RED);
                    activity.view.level.envObjects.add(bullet);

                    xspeed = 0.15f;
                    bullet1 = new ARBullet(x + (10 * ARSettings.phoneScaleFactor), y, (xspeed * factor), (yspeed * factor) - user.speed, activity);
                    bullet1.p.setColor(Color.RED);
                    activity.view.level.envObjects.add(bullet1);

                    xspeed = 0.0f;
                    // The center bullet reuses the splayed vector's factor, so its speed is 10 /
                    // sqrt(1.0225) ≈ 9.89 rather than 10.
                    bullet2 = new ARBullet(x, y, (xspeed * factor), (yspeed * factor) - user.speed, activity);
                    bullet2.p.setColor(Color.RED);
                    activity.view.level.envObjects.add(bullet2);
                    lastShot = activity.view.level.tickCount;
                    break;

                case CrossShotX2:
                    xspeed = -0.15f;
                    yspeed = -1.0f;
                    factor = (float)(10 / Math.sqrt(Math.pow(xspeed, 2) + Math.pow(yspeed, 2)));
                    bullet = new ARBullet(x - (10 * ARSettings.phoneScaleFactor), y, (xspeed * factor), (yspeed * factor) - user.speed, activity);
                    bullet.p.setColor(Color.CYAN);
                    activity.view.level.envObjects.add(bullet);

                    xspeed = 0.15f;
                    bullet1 = new ARBullet(x + (10 * ARSettings.phoneScaleFactor), y, (xspeed * factor), (yspeed * factor) - user.speed, activity);
                    bullet1.p.setColor(Color.CYAN);
                    activity.view.level.envObjects.add(bullet1);

                    // Side shots are nearly horizontal, so factor is recomputed for the new vector
                    // length.
                    xspeed = -1.0f;
                    yspeed = -0.1f;
                    factor = (float)(10 / Math.sqrt(Math.pow(xspeed, 2) + Math.pow(yspeed, 2)));
                    bullet2 = new ARBullet(x - (10 * ARSettings.phoneScaleFactor), y, (xspeed * factor), (yspeed * factor) - user.speed, activity);
                    bullet2.p.setColor(Color.CYAN);
                    activity.view.level.envObjects.add(bullet2);

                    xspeed = 1.0f;
                    yspeed = -0.1f;
                    factor = (float)(10 / Math.sqrt(Math.pow(xspeed, 2) + Math.pow(yspeed, 2)));
                    bullet3 = new ARBullet(x + (10 * ARSettings.phoneScaleFactor), y, (xspeed * factor), (yspeed * factor) - user.speed, activity);
                    bullet3.p.setColor(Color.CYAN);
                    activity.view.level.envObjects.add(bullet3);

                    // lastShot advances only when bullets are actually spawned.
                    lastShot = activity.view.level.tickCount;
                    break;
            }
        }

    }
}
