package app.ui;

/** Photo, photo credit and English name of one cast member, from the actor lookup or TMDB. */
public final class ActorInfo {
    public String photo;
    public String credit;
    public String english;
}
